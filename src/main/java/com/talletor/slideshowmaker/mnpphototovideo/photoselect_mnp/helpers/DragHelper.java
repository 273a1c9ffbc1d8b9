package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helpers;

import android.support.v7.widget.RecyclerView;

/** Starts the drag of a grid item (the adapter calls it on a long press). */
public interface DragHelper {
    /**
     * Needed because ItemTouchCallback turns off long-press dragging.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
