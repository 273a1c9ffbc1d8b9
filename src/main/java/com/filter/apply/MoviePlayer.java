package com.filter.apply;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.filter.apply.animation.AnimationDriver;
import com.filter.apply.animation.TimedAnimator;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.render.GlRenderer;
import com.filter.apply.render.SegmentRenderer;

import java.io.FileDescriptor;
import java.util.Collections;
import java.util.List;

/**
 * Plays a movie: a TimedAnimator clocks it and the renderer draws each time, with the music
 * alongside. prepare() loads the first photos through the movie's LoadScheduler; start() before
 * that plays as soon as they are in. Call it on the main thread.
 */
public class MoviePlayer implements AnimationDriver.Listener, LoadScheduler.Callback {
    public AnimationDriver.Listener eventListener;
    public LoadScheduler.Callback prepareListener;
    public boolean loop;
    protected final Music music;
    protected SegmentRenderer<?> renderer;
    protected Movie movie;
    private TimedAnimator animator;
    private boolean prepared, playing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MoviePlayer(Context context) {
        music = new Music(context);
    }

    public void setMovieRenderer(GlRenderer renderer) {
        setRenderer(renderer);
    }

    protected void setRenderer(SegmentRenderer<?> renderer) {
        this.renderer = renderer;
        if (movie != null) {
            renderer.setMovie(movie);
        }
    }

    public void setMovie(Movie movie) {
        if (animator != null) {
            animator.stop();
        }
        this.movie = movie;
        prepared = false;
        animator = new TimedAnimator(movie);
        animator.setListener(this);
        if (renderer != null) {
            renderer.setMovie(movie);
        }
    }

    public void setMusic(Uri uri) {
        music.setDataSource(uri);
    }

    /** Loads the first photos (the scheduler's expectedCount); the rest follow. */
    public void prepare() {
        prepared = false;
        LoadScheduler scheduler = movie.scheduler;
        scheduler.callback = this;
        scheduler.batchReady = false;
        if (scheduler.expectedCount == 0) {
            onBatchReady(scheduler, 0, Collections.<ImageRequest>emptyList());
            return;
        }
        for (int i = 0; i < scheduler.expectedCount; i++) {
            scheduler.getRequest(i).startLoad(ImageRequest.STATE_DECODED, scheduler);
        }
    }

    public void start() {
        playing = true;
        if (prepared) {
            animator.start();
            music.start();
        }
    }

    public void pause() {
        playing = false;
        if (animator != null) {
            animator.stop();
        }
        music.pause();
    }

    public void release() {
        pause();
        music.release();
    }

    @Override
    public void onProgress(float progress) {
        if (prepareListener != null) prepareListener.onProgress(progress);
    }

    @Override
    public void onBatchReady(LoadScheduler loader, int readSize, List<ImageRequest> fails) {
        boolean startNow = !prepared && playing;
        prepared = true;
        if (prepareListener != null) prepareListener.onBatchReady(loader, readSize, fails);
        if (startNow) {
            start();
        }
    }

    @Override
    public void onStart() {
        if (eventListener != null) eventListener.onStart();
    }

    @Override
    public void onResume() {
        if (eventListener != null) eventListener.onResume();
    }

    @Override
    public void onPausedEnd() {
        if (eventListener != null) eventListener.onPausedEnd();
    }

    @Override
    public void onProgress(int ms) {
        if (renderer != null) renderer.drawAt(ms);
        if (eventListener != null) eventListener.onProgress(ms);
    }

    @Override
    public void onFinish() {
        if (eventListener != null) eventListener.onFinish();
        if (!loop) {
            playing = false;
            music.pause();
            return;
        }
        // started again once the animator has finished its own end
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    music.seekToStart();
                    // a track that has completed plays again only when started
                    music.start();
                    animator.start();
                }
            }
        });
    }

    /** The music: a MediaPlayer that is left out when its source cannot be played. */
    public static final class Music {
        private final Context context;
        private MediaPlayer player;

        Music(Context context) {
            this.context = context;
        }

        public void setDataSource(Uri uri) {
            release();
            player = new MediaPlayer();
            try {
                player.setDataSource(context, uri);
                player.prepare();
            } catch (Exception e) {
                release();
            }
        }

        public void setDataSource(FileDescriptor fd, long offset, long length) {
            release();
            player = new MediaPlayer();
            try {
                player.setDataSource(fd, offset, length);
                player.prepare();
            } catch (Exception e) {
                release();
            }
        }

        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        void start() {
            if (player != null) player.start();
        }

        void pause() {
            if (player != null && player.isPlaying()) player.pause();
        }

        void seekToStart() {
            if (player != null) player.seekTo(0);
        }

        void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
