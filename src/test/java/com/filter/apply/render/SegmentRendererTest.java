/*
 * Tests the slide-movie renderer against a canvas that records calls instead of drawing. It checks
 * which segment the movie's queue holds at each time, where a push transition puts its two pages,
 * and how the renderer handles swapped segments, a page without a photo, text over its backdrop,
 * and a filter kept across a new surface. The first test must let both photos decode before its
 * timed draws, because their results arrive through the main looper, which runs only when the test
 * idles it.
 */
package com.filter.apply.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.RectF;
import android.os.Looper;

import com.filter.apply.MovieFactory;
import com.filter.apply.SlideMovie;
import com.filter.apply.effect.Effect;
import com.filter.apply.effect.ImageSegment;
import com.filter.apply.effect.TextEffect;
import com.filter.apply.filter.FrameFilter;
import com.filter.apply.filter.StyleFilter;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.image.RequestKey;
import com.filter.apply.image.UriImageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SegmentRendererTest {

    /** Records what the segments draw. */
    static final class RecordingCanvas extends GlCanvas {
        /**
         * Holds one entry per call, in order. Texture entries keep only the destination rectangle,
         * so the asserts compare placement, not pixels.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void translate(float x, float y) {
            calls.add("translate " + x + "," + y);
            // translate still reaches GlCanvas so its transform stays as segments expect, while
            // drawTexture and fillRect only record.
            super.translate(x, y);
        }

        @Override
        public void drawTexture(Texture texture, RectF src, RectF dst) {
            calls.add("texture " + dst.toShortString());
        }

        @Override
        public void fillRect(float x, float y, float w, float h, int color) {
            calls.add("fill");
        }
    }

    @Test
    public void picksTheSegmentForEachTimeAndKeepsThePageATransitionDraws() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ImageRequest> requests = Arrays.<ImageRequest>asList(
                new UriImageRequest(app, "a.jpg"), new UriImageRequest(app, "b.jpg"));
        // Image 2000, Push 1000 (mode 13: right to left), Image 2000
        SlideMovie movie = MovieFactory.create(new LoadScheduler(requests), 2000, MovieFactory.MovieType.HORIZONTAL_TRANS);
        List<Effect<GlCanvas>> segments = movie.segments;
        RecordingCanvas canvas = new RecordingCanvas();
        GlRenderer renderer = new GlRenderer();
        renderer.setTarget(canvas);
        renderer.setMovie(movie);
        // Sets a 200x100 surface, so every full-frame texture below lands at [0,0][200,100].
        renderer.onSurfaceChanged(null, 200, 100);

        renderer.drawAt(0);
        // the photos decode on their own threads and report through the main looper
        for (int i = 0, more = 30; i < 300 && more > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (requests.get(0).getState() == ImageRequest.STATE_DECODED && requests.get(1).getState() == ImageRequest.STATE_DECODED) more--;
        }
        canvas.calls.clear();
        // The first image spans 0 to 2000 ms, so at 500 its progress is 500 / 2000 = 0.25, and the
        // push already waits as next.
        renderer.drawAt(500);
        assertSame(segments.get(0), movie.queue.current);
        assertSame(segments.get(1), movie.queue.next);
        assertEquals(0.25f, movie.queue.progressOf(segments.get(0), 500), 1e-6);
        assertEquals(Arrays.asList("texture [0.0,0.0][200.0,100.0]"), canvas.calls);

        // halfway through the push (eased to 0.75) both pages move by the width, edge to edge,
        // and the leaving page is still there to draw
        canvas.calls.clear();
        // The push spans 2000 to 3000, so 2500 gives progress 0.5. Eased to 0.75 on a 200-wide
        // surface, that is a shift of 150: one page sits at 200 − 150 = 50 and the other at −150,
        // exactly 200 apart. The fill comes before both.
        renderer.drawAt(2500);
        assertSame(segments.get(1), movie.queue.current);
        assertSame(segments.get(2), movie.queue.next);
        assertEquals(0.5f, movie.queue.progressOf(segments.get(1), 2500), 1e-6);
        assertEquals(Arrays.asList("fill", "translate 50.0,0.0", "texture [0.0,0.0][200.0,100.0]",
                "translate -150.0,0.0", "texture [0.0,0.0][200.0,100.0]"), canvas.calls);

        // At 3000 the last image begins, and the queue wraps so the first segment loads as next.
        renderer.drawAt(3000);
        assertSame(segments.get(2), movie.queue.current);
        assertSame("after the last the first loads again", segments.get(0), movie.queue.next);
        // 9000 lies past the 5000 ms total of 2000 + 1000 + 2000, so the last segment stays
        // current with progress held at 1.
        renderer.drawAt(9000);
        assertSame(segments.get(2), movie.queue.current);
        assertEquals(1f, movie.queue.progressOf(segments.get(2), 9000), 1e-6);
        assertEquals(5000, movie.duration);

        // The asserts read the first movie object, so setSegments puts the SCALE pages into that
        // same movie, and its duration becomes 2000.
        List<Effect<GlCanvas>> pages = MovieFactory.create(new LoadScheduler(requests), 1000, MovieFactory.MovieType.SCALE).segments;
        renderer.setSegments(pages);
        renderer.drawAt(0);
        assertSame(pages.get(0), movie.queue.current);
        assertEquals(2000, movie.duration);
    }

    @Test
    public void aPageWithoutAPhotoDoesNotKeepItsTransitionWaiting() {
        final boolean[] ready = {false};
        ImageSegment page = new ImageSegment(1000);
        page.setReadyListener(() -> ready[0] = true);
        // A page with no photo request calls its ready listener synchronously inside start, so a
        // transition waiting on it is never held.
        page.start();
        assertTrue(ready[0]);
    }

    @Test
    public void sixteenLettersShowAsLongAsTheirBackdrop() {
        ImageRequest request = new UriImageRequest(RuntimeEnvironment.getApplication(), "a.jpg");
        // The request is never loaded; only its key's 16-character label is set. Drawing at 0.85
        // must still record exactly two calls.
        request.key = new RequestKey();
        request.key.label = "sixteen letters!";
        TextEffect text = new TextEffect();
        text.setInputs(Arrays.asList(request));
        RecordingCanvas canvas = new RecordingCanvas();
        text.draw(canvas, 0.85f);
        assertEquals("the backdrop and the text", 2, canvas.calls.size());
    }

    @Test
    public void aNewSurfaceKeepsTheChosenFilter() {
        GlRenderer renderer = new GlRenderer();
        FrameFilter warm = StyleFilter.of("WARM");
        renderer.setFilter(warm);
        // A filter set before onSurfaceCreated, here with null arguments, must survive the first
        // draw and also the copy constructor.
        renderer.onSurfaceCreated(null, null);
        renderer.drawAt(0);
        assertSame(warm, renderer.getFilter());
        assertSame(warm, new GlRenderer(renderer).getFilter());
    }
}
