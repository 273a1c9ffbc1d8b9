/*
 * Drives a MoviePlayer on a two-photo PUSH movie under Robolectric. The player must not draw
 * before prepare, must start once the photos are ready, must pause and resume where it stopped,
 * and must loop with its music. A GlRenderer subclass records every drawn time in times. The event
 * listener records start, resume and finish, and pauses the player at two points. Real sleeps plus
 * looper idles let the photos load and the frames advance.
 */
package com.filter.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.filter.apply.animation.AnimationDriver;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.image.UriImageRequest;
import com.filter.apply.render.GlRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    private final List<Integer> times = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private boolean musicAtLoop;

    private void idle(int ms) {
        // idleFor moves the main looper's clock forward by ms and runs everything that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A looping movie keeps Robolectric's looper busy in every idle, so the listener pauses it:
     * once past 1000 ms, and again when it has started over.
     */
    @Test
    public void playsOncePreparedPausesResumesAndLoops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoadScheduler photos = new LoadScheduler(Arrays.<ImageRequest>asList(
                new UriImageRequest(app, "a.jpg"), new UriImageRequest(app, "b.jpg")));
        final MoviePlayer player = new MoviePlayer(app);
        player.setMovieRenderer(new GlRenderer() {
            @Override
            public void drawAt(int ms) {
                times.add(ms);
                super.drawAt(ms);
            }
        });
        player.loop = true;
        player.eventListener = new AnimationDriver.Listener() {
            public void onStart() { events.add("start"); }
            public void onResume() { events.add("resume"); }
            public void onPausedEnd() { }
            public void onFinish() { events.add("finish"); }
            public void onProgress(int ms) {
                int n = times.size();
                // && binds tighter than ||. The first pause fires when progress reaches 1000 ms
                // before any resume. The second fires when the latest drawn time is below the one
                // before it, which means the movie has started over.
                if (!events.contains("resume") && ms >= 1000 || n > 1 && times.get(n - 1) < times.get(n - 2)) {
                    events.add("pause at " + (ms >= 1000 ? "1000+" : "start"));
                    // Each pause overwrites this, so its final value is the music's state at the
                    // moment of the loop.
                    musicAtLoop = player.music.isPlaying();
                    player.pause();
                }
            }
        };
        player.prepareListener = new LoadScheduler.Callback() {
            public void onProgress(float progress) { }
            public void onBatchReady(LoadScheduler loader, int readSize, List<ImageRequest> fails) {
                // Each size is recorded once, so a repeated report does not disturb the exact
                // event list checked below.
                if (!events.contains("ready " + readSize)) events.add("ready " + readSize);
            }
        };
        player.setMovie(MovieFactory.create(photos, 1000, MovieFactory.MovieType.PUSH));
        // music shorter than the movie: it has ended when the movie starts over
        Uri song = Uri.parse("file:///sdcard/Music/short.mp3");
        // A 300 ms track against a 3000 ms movie (1000 + 1000 + 1000), so the music has ended long
        // before the loop.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(300, 0));
        player.setMusic(song);

        player.start();
        idle(100);
        // start before prepare must not draw anything until the photos are loaded.
        assertTrue("nothing plays before the photos are in", times.isEmpty());

        player.prepare();
        // Up to 300 rounds of 10 ms real sleep plus 1 ms of looper time, which gives the loading
        // threads wall-clock time to finish.
        for (int i = 0; i < 300 && !events.contains("pause at 1000+"); i++) {
            Thread.sleep(10);
            idle(1);
        }
        // "ready 2" comes before "start", so playback begins only after both photos are loaded.
        assertEquals(Arrays.asList("ready 2", "start", "pause at 1000+"), events);
        assertEquals(0, (int) times.get(0));
        int pausedAt = times.get(times.size() - 1);
        times.clear();
        idle(500);
        // No frame is drawn in 500 ms of looper time, so the pause holds.
        assertTrue("paused", times.isEmpty());

        player.start();
        idle(100);
        // After start, the player resumes and plays to its end at 3000 ms. It then reports finish,
        // starts again because loop is true, and is paused by the listener on the first frame that
        // goes back in time.
        assertEquals(Arrays.asList("ready 2", "start", "pause at 1000+", "resume", "finish", "start", "pause at start"), events);
        assertTrue("goes on from where it paused", times.get(0) >= pausedAt);
        // The last entry is the first frame after the loop. The one before it is the last frame of
        // the first pass, which must fall under the 3000 ms length.
        assertTrue(times.get(times.size() - 2) < 3000);
        assertTrue("the music plays again with the movie", musicAtLoop);
    }
}
