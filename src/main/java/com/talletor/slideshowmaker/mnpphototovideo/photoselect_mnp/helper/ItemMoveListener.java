package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helper;

/** Receives the moves and swipes of ItemTouchCallback. */
public interface ItemMoveListener {
    void removeItem(int pos);

    /**
     * Returns true when the item moved, and the drag then goes on.
     */
    boolean moveItem(int fromPos, int toPos);
}
