// Stand-in for the converter's native ffmpeg wrapper mp3.converter.video.converter.natives.VideoToMp3
// (libffmpeg.so / libvideo-to-mp3.so, not in the project): it hands the command line on to
// Debian's ffmpeg program.
package mp3.converter.video.converter.natives;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoToMp3 {

    public VideoToMp3() {
    }

    /**
     * Runs ffmpeg's command line argv[0..argc-1] (argv[0] is "ffmpeg") with no standard input,
     * waits for it and returns its exit code: 0 on success, -1 when ffmpeg could not be run.
     */
    public static int a(String[] argv, int argc) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (int i = 1; i < argc; i++) {
            command.add(argv[i]);
        }
        Process process = null;
        try {
            process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().close();
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
