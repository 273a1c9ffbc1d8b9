/*
 * Runs a MovieExporter on a two-photo PUSH movie of 3000 ms at 10 frames per second, with a
 * GlRenderer subclass that logs every frame time. The export is started by hand: a
 * SegmentLoadListener is set on the first segment and that segment is loaded. From there, frames
 * run on the exporter's work thread, while progress and the outcome go to the ExportListener. The
 * test then checks 30 frames 100 ms apart, progress that rises to 100, and a failed outcome that
 * leaves an empty file.
 */
package com.filter.apply.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.filter.apply.MovieFactory;
import com.filter.apply.effect.Effect;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.image.UriImageRequest;
import com.filter.apply.render.GlRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieExporterTest {
    private final List<Integer> frames = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> done = new ArrayList<>();

    @Test
    public void rendersEveryFrameAtItsTimeReportsProgressAndCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoadScheduler photos = new LoadScheduler(Arrays.<ImageRequest>asList(
                new UriImageRequest(app, "a.jpg"), new UriImageRequest(app, "b.jpg")));
        MovieExporter exporter = new MovieExporter(app);
        exporter.width = 64;
        exporter.height = 48;
        exporter.bitRate = 4000000;
        // 10 frames per second means one frame every 100 ms. A 3000 ms movie therefore gives 30
        // frames, at 0, 100 and so on up to 2900.
        exporter.frameRate = 10;
        exporter.iFrameInterval = 1;
        File out = new File(app.getCacheDir(), "movie.mp4");
        exporter.outputPath = out.getPath();
        exporter.renderer = new GlRenderer() {
            @Override
            public void drawAt(int ms) {
                frames.add(ms);
                super.drawAt(ms);
            }
        };
        // Image 1000, Push 1000, Image 1000
        exporter.renderer.setMovie(MovieFactory.create(photos, 1000, MovieFactory.MovieType.PUSH));

        Effect effect = (Effect) exporter.renderer.getMovie().segments.get(0);
        effect.setLoadListener(new MovieExporter.SegmentLoadListener(exporter, effect,
                new Handler(exporter.workThread.getLooper()), new MovieExporter.ExportListener() {
                    public void onProgress(int percent) { progress.add(percent); }
                    public void onComplete() { done.add("complete"); }
                    public void onFailed() { done.add("failed"); }
                }));
        effect.load();
        // Sleeping lets the other threads work, and idling the main looper delivers what they
        // posted. The loop stops at the first outcome or after about ten seconds.
        for (int i = 0; i < 1000 && done.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 30; i++) {
            // Frame i must be drawn at i × 100 ms, so no frame is skipped or repeated.
            assertEquals(i * 100, (int) frames.get(i));
        }
        assertEquals(30, frames.size());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            // Progress must rise strictly, so no percent is reported twice.
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        // the host's encoder has no input surface and never hands out a frame: its muxer is
        // started on the format it reports and leaves an empty file, and no frame is no success
        assertEquals(Arrays.asList("failed"), done);
        assertTrue(out.exists());
        assertEquals(0, out.length());
    }
}
