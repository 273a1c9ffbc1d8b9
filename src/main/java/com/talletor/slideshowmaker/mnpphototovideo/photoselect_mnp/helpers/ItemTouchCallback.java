/*
 * Lets the photo grid's items be dragged to new places. The movement flags allow dragging up,
 * down, left and right and give no swipe directions. Each step of a drag passes the dragged and
 * target adapter positions to the ItemMoveListener. Long-press drag is off, so a drag begins only
 * when ItemTouchHelper.startDrag is called.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helpers;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helper.ItemMoveListener;

/** Drag in any direction of the grid; the drag is started by hand (DragHelper), swiping is off. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener listener;

    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions are needed in a grid, where a neighbour can sit beside an item as
        // well as above or below it.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper that the listener moved the item, so the drag goes
        // on from the new position. Returning false leaves the item where it was.
        return listener.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
