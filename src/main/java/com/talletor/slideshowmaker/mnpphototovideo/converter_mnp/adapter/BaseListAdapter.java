/*
 * A generic BaseAdapter backed by an owned in-memory list; subclasses only supply getView.
 * replaceItems empties the list, copies the new elements in, and calls notifyDataSetChanged so
 * attached views redraw.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * The Items.
     */
    protected List<T> items = new ArrayList<T>();

    /**
     * Replace items.
     */
    public final void replaceItems(List<T> newItems) {
        updateItems(newItems, true, false);
    }

    /**
     * The Boolean parameters are auto-unboxed, so null would throw NullPointerException. With
     * replace true and null newItems, the list ends up empty and observers are still notified.
     */
    private void updateItems(final List<T> newItems, final Boolean replace,
                             final Boolean insertToBegin) {
        if (replace) {
            items.clear();

        }
        if (newItems != null) {
            if (insertToBegin) {
                items.addAll(0, newItems);
            } else {
                items.addAll(newItems);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public T getItem(int position) {
        // Returns null for positions outside 0 to count-1 instead of throwing
        // IndexOutOfBoundsException.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item across replaceItems.
        return position;
    }
}
