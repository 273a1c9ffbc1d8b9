package com.filter.apply;

import com.filter.apply.effect.Effect;
import com.filter.apply.image.LoadScheduler;

import java.util.List;

/**
 * The movie model: segments played back to back, their total duration, and the photo source they
 * draw from.
 */
public class Movie<T> {
    public LoadScheduler scheduler;
    public List<Effect<T>> segments;
    /** Total length in ms, the sum of the segments' durations. */
    public int duration;
    public final Timeline timeline = new Timeline();
    public final SegmentQueue<T> queue = new SegmentQueue<T>();

    /**
     * @param preloadCount photos the scheduler loads before playback may start (at most all of
     *                     them)
     */
    public Movie(LoadScheduler scheduler, List<Effect<T>> segments, int preloadCount) {
        this.scheduler = scheduler;
        scheduler.expectedCount = Math.min(preloadCount, scheduler.getCount());
        queue.timeline = timeline;
        setSegments(segments);
    }

    /** Makes these the movie's segments, played back to back. */
    public void setSegments(List<Effect<T>> segments) {
        this.segments = segments;
        timeline.segments = (List) segments;
        queue.segments = segments;
        for (Effect<T> effect : segments) {
            effect.setMovie(this);
        }
        invalidate();
    }

    /** Recomputes the total after a segment's duration changed. */
    public void invalidate() {
        int total = 0;
        for (Effect<T> effect : segments) {
            total += effect.getDuration();
        }
        duration = total;
        timeline.duration = total;
    }

    public static final class Timeline {
        public List<Effect> segments;
        public int duration;
        public final Stack stack = new Stack();

        /** The drawing order: a segment lies above the one before it. */
        public final class Stack {
            public Effect below(Effect effect) {
                int index = segments.indexOf(effect);
                return index > 0 ? segments.get(index - 1) : null;
            }
        }
    }

    /** Finds the segments for a play time. */
    public static final class SegmentQueue<T> {
        public List<Effect<T>> segments;
        public Effect<T> current;
        public Effect<T> next;
        public Timeline timeline;

        /** The segment after the one playing at ms, the first one after the last. */
        public Effect<T> segmentAt(int ms) {
            int start = 0;
            for (int i = 0; i < segments.size(); i++) {
                start += segments.get(i).getDuration();
                if (ms < start) {
                    return segments.get((i + 1) % segments.size());
                }
            }
            return segments.get(0);
        }

        /** How far ms is into the segment, from 0 to 1. */
        public float progressOf(Effect<T> segment, int ms) {
            int start = 0;
            for (Effect<T> s : segments) {
                if (s == segment) {
                    break;
                }
                start += s.getDuration();
            }
            int length = segment.getDuration();
            if (length <= 0) {
                return ms < start ? 0f : 1f;
            }
            return Math.max(0f, Math.min(1f, (ms - start) / (float) length));
        }
    }
}
