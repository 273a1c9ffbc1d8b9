/*
 * Chooses and draws the segment of a Movie's queue that covers a given time. renderAt walks
 * queue.segments, summing durations, to find the segment containing elapsedTime. It falls back to
 * the first segment when none matches, and uses the last once time reaches the timeline duration.
 * On a change, the old segment is stopped and tryReleased and the new one activated, and the
 * segment given by segmentAt is activated as next. Drawing order is: next segment at progress 0 if
 * the current one extends into it, then the current segment at its progress, then the overlay on
 * top.
 */
package com.filter.apply.render;

import android.graphics.Rect;

import com.filter.apply.Movie;
import com.filter.apply.render.GlCanvas;
import com.filter.apply.effect.Effect;

import java.util.List;

/**
 * 数据驱动渲染者, 接受时间戳,在目标数据上做渲染
 */
public abstract class SegmentRenderer<T> {

    protected Rect bounds = new Rect();
    protected T target;
    protected Movie<T> movie;
    protected Effect<T> currentSegment;
    /**
     * Set by drawAt on the calling thread and read by the GL thread when a frame is drawn.
     */
    protected volatile int time;
    protected boolean enabled = true;
    protected Effect<T> overlay;

    public SegmentRenderer<T> setTarget(T target) {
        this.target = target;
        return this;
    }

    public abstract void drawAt(int elapsedTime);

    /**
     * 根据时间戳渲染
     *
     * @param elapsedTime 时间戳
     */
    public void renderAt(int elapsedTime) {
        if (movie == null || !enabled)
            return;
        Movie.SegmentQueue<T> queue = movie.queue;
        List<Effect<T>> segments = queue.segments;
        Effect<T> segment = null;
        if (segments != null && segments.size() != 0) {

            // A time of 0 clears current and next, so a restart activates the first segment again
            // even if it was already current.
            if (elapsedTime == 0) {
                queue.current = queue.next = null;
            }

            int totalDuration = queue.timeline.duration;
            int timestamp = 0;

            // With durations 1000, 2000 and 500 and elapsedTime 1500: the span [0,1000) misses and
            // timestamp becomes 1000, then [1000,3000) matches. With a timeline duration of 3500,
            // time 3600 goes to the else branch and takes the last segment.
            if (elapsedTime < totalDuration) {
                //elapsedTime < queue duration
                boolean found = false;
                for (Effect<T> s : segments) {
                    segment = s;
                    int duration = segment.getDuration();
                    if (elapsedTime >= timestamp && elapsedTime < timestamp + duration) {
                        found = true;
                        break;
                    }
                    timestamp += duration;
                }

                // Reached when the segment durations add up to less than timeline.duration and
                // elapsedTime falls in that gap. The loop left the last segment selected, and it
                // is replaced by the first.
                if (!found) {
                    segment = segments.get(0);
                }
            } else {
                //时间超过queue duration
                segment = segments.get(segments.size() - 1);
            }

            //选中segment不一致，旧segment停止，新segment开始
            if (segment != queue.current) {
                // The segment being replaced is stopped and released (unless a transition still holds
                // it) before the new one becomes current.
                if (queue.current != null) {
                    queue.current.stop();
                    queue.current.tryRelease();
                }
                queue.current = segment;
                segment.activate();
            }

            //下一个segment
            Effect<T> next = queue.segmentAt(elapsedTime);

            //next 有切换
            if (next != queue.next) {
                // Each change of next is activated once, and later frames with the same next skip
                // this.
                next.activate();
                queue.next = next;
            }
        }

        //当前segment的进度
        float progress = 0;
        // progress stays 0 when the queue had no segments.
        if (segment != null) {
            progress = queue.progressOf(segment, elapsedTime);
        }

        //extends2next
        if (segment != null && segment.extendsIntoNext()) {
            // The next segment is drawn first at progress 0, so the current segment drawn after it
            // lies on top.
            Effect<T> next = queue.segmentAt(elapsedTime);
            if (next != null && next != segment)
                next.draw(target, 0);
        }
        //draw
        if (segment != null) {
            segment.draw(target, progress);
            // Remembered so that initGl can prepare the segment again after the surface is
            // recreated.
            currentSegment = segment;
        }

        // The overlay is drawn last, on top of everything, and only when the target is a GlCanvas.
        if (overlay != null && target instanceof GlCanvas) {
            overlay.draw(target, 0);
        }
    }

    public final void releaseOverlay() {
        if (overlay != null) {
            overlay.release();
        }
    }

    public abstract void setSegments(List<Effect<T>> segments);

    public void setBounds(int left, int top, int right, int bottom) {
        if (movie != null) {
            // This loops over movie.segments, while renderAt reads movie.queue.segments.
            for (Effect<T> segment : movie.segments) {
                segment.setBounds(left, top, right, bottom);
            }
        }
        if (overlay != null) {
            overlay.setBounds(left, top, right, bottom);
        }
        // Stored after the segments and overlay are updated. setMovie and setWatermark read these
        // bounds later.
        bounds.set(left, top, right, bottom);
    }

    public final void setMovie(Movie movie) {
        this.movie = movie;
        // A newly set movie gets the bounds already known, provided they have nonzero size.
        if (bounds.width() > 0 && bounds.height() > 0) {
            setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    public final Movie getMovie() {
        return movie;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
