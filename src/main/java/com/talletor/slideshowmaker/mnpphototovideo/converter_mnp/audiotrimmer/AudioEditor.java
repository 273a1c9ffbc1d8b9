/*
 * Lets the user choose a start and an end inside an audio file and cuts that span out with the
 * native VideoToMp3 entry point, which takes ffmpeg-style arguments. onCreate reads the file's
 * length with MediaMetadataRetriever and sizes both seek bars in milliseconds. A shared listener
 * keeps the start at or before the end. The cut button passes both positions to cut, which builds
 * the output name and runs the native call on a worker thread. It then goes back to the UI thread
 * to close the progress dialog and either delete a failed output or call onCut. Subclasses can
 * change the input, the target folder and the hand-back through readInputPath, outputFolder and
 * onCut.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ProgressDialogFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.service.VideoToAudioService;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util.PlayerTimeFormatter;

import java.io.File;

import mp3.converter.video.converter.natives.VideoToMp3;

/**
 * The audio cutter: shows the file's length, lets the user choose a start and an end, cuts through
 * the converter's ffmpeg entry point into "audio converter/trimmed audio" and hands back
 * "result" = the new file.
 */
public class AudioEditor extends AppCompatActivity {

    /**
     * Set once in onCreate from readInputPath; both the output file's name and the ffmpeg input
     * come from it.
     */
    String inputPath;
    /**
     * The length in milliseconds; both seek bars use it as their maximum, so a bar's progress is a
     * position in milliseconds.
     */
    int durationMs;
    SeekBar startBar, endBar;
    TextView startText, endText;
    Button cutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cutter);
        inputPath = readInputPath();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputPath);
            // A missing duration gives a null string, and parseInt throws on it, so it lands in
            // the catch block along with a failed setDataSource. The screen then shows the error
            // toast and closes before any view is bound.
            durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_playing, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.cutter_name)).setText(new File(inputPath).getName());
        ((TextView) findViewById(R.id.cutter_length)).setText(PlayerTimeFormatter.formatTime(durationMs));
        startText = (TextView) findViewById(R.id.cutter_start_text);
        endText = (TextView) findViewById(R.id.cutter_end_text);
        startBar = (SeekBar) findViewById(R.id.cutter_start);
        endBar = (SeekBar) findViewById(R.id.cutter_end);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The start stays before the end: moving one past the other pushes it along.
                if (bar == startBar && progress > endBar.getProgress()) endBar.setProgress(progress);
                // The two setProgress calls each fire this listener again for the other bar, but
                // that second call finds the bars in order and stops. Both labels are refreshed
                // from the bars' current values.
                if (bar == endBar && progress < startBar.getProgress()) startBar.setProgress(progress);
                startText.setText(PlayerTimeFormatter.formatTime(startBar.getProgress()));
                endText.setText(PlayerTimeFormatter.formatTime(endBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        // Both maximums are set before the listener is attached and before the end bar is moved,
        // so the progress values below fall in 0..durationMs.
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        // The default selection is the whole file. The listener is already attached, so this call
        // also fills in both time labels.
        endBar.setProgress(durationMs);
        cutButton = (Button) findViewById(R.id.cutter_button);
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cut(startBar.getProgress(), endBar.getProgress());
            }
        });
    }

    /** The cutters are started with "url"; the slideshow's music picker sends "key". */
    protected String readInputPath() {
        // The "url" extra wins when both extras are present; if neither is present the result is
        // null.
        String path = getIntent().getStringExtra("url");
        return path != null ? path : getIntent().getStringExtra("key");
    }

    protected File outputFolder() {
        return new File(Environment.getExternalStorageDirectory(), "audio converter/trimmed audio");
    }

    /**
     * The positions are in milliseconds. An empty or reversed span is refused with a toast before
     * any file is made.
     */
    final void cut(final int startMs, final int endMs) {
        if (endMs <= startMs) {
            Toast.makeText(this, R.string.choose_start_end, Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = outputFolder();
        folder.mkdirs();
        String name = new File(inputPath).getName();
        int dot = name.lastIndexOf('.');
        // The start and end go into the name as whole seconds, and the extension is kept. For
        // example, "song.mp3" cut from 12500 to 45000 ms gives "song_12_45.mp3". A name with no
        // dot, or with its only dot first such as ".x", keeps the whole name and ends in ".mp3".
        final File out = new File(folder, (dot > 0 ? name.substring(0, dot) : name) + "_" + startMs / 1000 + "_" + endMs / 1000
                + (dot > 0 ? name.substring(dot) : ".mp3"));
        // Disabled until the worker reports back, so a second cut cannot start while one is
        // running.
        cutButton.setEnabled(false);
        final ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.show(getSupportFragmentManager(), "progress");
        new Thread() {
            @Override
            public void run() {
                // The first entry stands in for a program name, as in a main argv. "-ss" comes
                // before "-i", so the input is seeked before decoding starts. "-t" is the length,
                // not the end time: 12500 to 45000 ms gives "-ss 12.5" and "-t 32.5". "-y"
                // overwrites an existing file of the same name.
                String[] argv = {"ffmpeg", "-y", "-ss", String.valueOf(startMs / 1000.0), "-i", inputPath,
                        "-t", String.valueOf((endMs - startMs) / 1000.0), out.getPath()};
                int result;
                try {
                    // This call blocks the worker thread until the cut ends; only a return value
                    // of 0 counts as success. Any Throwable, such as a failed native link, is
                    // treated as a failure too.
                    result = VideoToMp3.a(argv, argv.length);
                } catch (Throwable e) {
                    result = -1;
                }
                final boolean ok = result == 0;
                // Dialogs, views and toasts may only be touched on the UI thread, so the result is
                // posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismissAllowingStateLoss();
                        cutButton.setEnabled(true);
                        if (!ok) {
                            // Removes whatever partial output ffmpeg left before the retry toast
                            // is shown.
                            out.delete();
                            Toast.makeText(AudioEditor.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The new file is registered through VideoToAudioService.scanFile before
                        // onCut sees it.
                        VideoToAudioService.scanFile(getApplicationContext(), out);
                        onCut(out);
                    }
                });
            }
        }.start();
    }

    /** Hands the new file back to the screen that asked for the cut. */
    protected void onCut(File out) {
        // The caller reads the new file's path from the "result" extra.
        setResult(RESULT_OK, new Intent().putExtra("result", out.getPath()));
        finish();
    }
}
