/*
 * Drives playback of a Movie with a ValueAnimator whose duration is effectively unbounded, so
 * elapsed play time itself serves as progress. Each update passes the play time to the listener
 * until it reaches movie.duration; the animator is then ended, the finish is reported, and play
 * restarts when repeating is set. stop() records the play time and cancels, and the next start()
 * seeks back to that time and reports a resume instead of a start.
 */
package com.filter.apply.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.filter.apply.Movie;

/**
 * 动画计时器
 */
public final class TimedAnimator implements
        Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, AnimationDriver {

    private Movie movie;
    private final ValueAnimator animator;
    private boolean paused, repeating;
    private long pausedTime;
    private Listener listener;

    public TimedAnimator(Movie movie) {
        this.movie = movie;
        animator = ValueAnimator.ofInt(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
        // Long.MAX_VALUE keeps the animator from ending on its own; the end is decided against
        // movie.duration in onAnimationUpdate.
        animator.setDuration(Long.MAX_VALUE);
    }

    @Override
    public final void start() {
        animator.start();
    }

    @Override
    public final void stop() {
        if (paused) {
            return;
        }
        paused = true;
        // Captured before cancel() so the next start can resume from this point.
        pausedTime = animator.getCurrentPlayTime();
        animator.cancel();
    }

    @Override
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (listener != null) {
            if (paused) {
                listener.onResume();
            } else {
                listener.onStart();
            }
        }
        // Seeking after start lets play continue from where stop() left off rather than from zero.
        if (paused) {
            animator.setCurrentPlayTime(pausedTime);
        }
        paused = false;
        pausedTime = 0;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (paused || !animation.isRunning()) {
            return;
        }
        final long currentPlayTime = animation.getCurrentPlayTime();
        if (currentPlayTime >= movie.duration) {
            // Listeners are detached around end() so onAnimationEnd does not report a second
            // finish; onFinish is called once here instead.
            animator.removeUpdateListener(this);
            animator.removeListener(this);
            animator.end();
            if (listener != null) {
                listener.onFinish();
            }
            animator.addUpdateListener(this);
            animator.addListener(this);
            // Restarting clears nothing else, and since paused is false the listener gets onStart
            // with play time back at zero.
            if (repeating) {
                animator.start();
            }
            return;
        }
        if (listener != null) {
            // Progress is the elapsed play time in milliseconds cast to int, so 1500 ms gives
            // 1500.
            listener.onProgress((int) currentPlayTime);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (listener != null) {
            if (paused) {
                listener.onPausedEnd();
            } else {
                listener.onFinish();
            }
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        pausedTime = animator.getCurrentPlayTime();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        // nothing to do
    }
}
