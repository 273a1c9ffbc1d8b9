/*
 * Links a transition into the timeline between the segment before it and the one after it. start
 * finds both neighbors by position in timeline.segments. It rejects a first or last position, or a
 * neighbor that is itself a transition. It then activates the next segment and waits for that
 * segment's ready callback before preparing itself. Meanwhile the previous segment is held from
 * release until release lets it go.
 */
package com.filter.apply.effect;

import java.util.List;

public abstract class TransitionSegment<PRE extends Effect, NEXT extends Effect> extends LayerMap {
    protected PRE previous;
    protected NEXT  next;
    static final class SegmentException extends RuntimeException {
        public SegmentException(String str) {
            super(str);
        }
    }

    @Override
    public void start() {
        List<Effect> list = timeline.segments;
        int index = list.indexOf(this);
        // Index 0, the last index, or -1 when this segment is absent all fail.
        if (index <= 0 || index == list.size() - 1) {
            throw new SegmentException("TransitionSegment must be in the middle of two other Segments");
        }
        // 获取前一个Segment
        this.previous = (PRE) list.get(index - 1);
        // 获取下一个segment
        this.next =  (NEXT) list.get(index + 1);
        // 如果前一个或者后一个是transitionsegment 则没有经过判断,此Transition Segment一定是在两个非Transition Segment中间的
        if (this.previous instanceof TransitionSegment == false && this.next instanceof  TransitionSegment == false) {
            // 下一个segment初始化存根
            this.next.setReadyListener(new Effect.ReadyListener() {
                @Override
                public final void onReady() {
                    // 自己处理transition的动画
                    TransitionSegment.this.prepareTexture();
                    // Clears itself so the callback fires only once.
                    TransitionSegment.this.next.setReadyListener(null);
                }
            });
            // 下一个segment准备显示动画
            this.next.activate();
            // 前一个需要持续显示
            this.previous.releasable = false;
            return;
        }
        throw new SegmentException("TransitionSegment must be in the middle of two other Segments");
    }

    @Override
    public final void release() {
        super.release();
        if (this.previous != null) {
            // Hands the previous segment back so it can be freed now that the transition has
            // ended.
            this.previous.releasable = true;
            this.previous.tryRelease();
        }
    }

    @Override
    protected final boolean isReady() {
        // Never reports ready itself; preparation is driven by the next segment's ready callback
        // set in start.
        return false;
    }

    @Override
    public final int getType() {
        return 0;
    }
}
