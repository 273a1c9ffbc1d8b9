/*
 * A plain JUnit test, without Robolectric, that calls VideoToMp3.a with an ffmpeg-style argument
 * array and its length. It needs an ffmpeg binary on the path to build a one-second 64x64 clip
 * with a sine-wave soundtrack. Success means a return of 0 and an mp3 larger than 1000 bytes; a
 * missing input must give a non-zero return and no output file.
 */
package mp3.converter.video.converter.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class VideoToMp3Test {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void convertsAVideoToMp3AndFailsOnAMissingInput() throws Exception {
        File video = new File(dir.getRoot(), "in.mp4");
        // The lavfi sources generate the video and audio, so no input file is needed; the tool's
        // output is merged into one stream and discarded.
        Process make = new ProcessBuilder("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64:rate=10",
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "libx264", "-c:a", "aac", video.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, make.waitFor());

        // The converter service's CBR command line.
        File mp3 = new File(dir.getRoot(), "out.mp3");
        String[] argv = {"ffmpeg", "-i", video.getPath(), "-strict", "-2", "-ab", "320k", "-acodec", "libmp3lame", mp3.getPath()};
        // The second argument is the number of entries in argv.
        assertEquals(0, VideoToMp3.a(argv, argv.length));
        // At 320 kbit/s, one second of audio is about 40,000 bytes, so a file over 1000 bytes
        // holds more than an empty result.
        assertTrue(mp3.length() > 1000);

        File missingOut = new File(dir.getRoot(), "missing.mp3");
        // none.mp4 is never created, so the conversion has no input to read.
        String[] missing = {"ffmpeg", "-i", new File(dir.getRoot(), "none.mp4").getPath(), "-acodec", "libmp3lame", "-aq", "4", missingOut.getPath()};
        assertNotEquals(0, VideoToMp3.a(missing, missing.length));
        assertTrue(!missingOut.exists());
    }
}
