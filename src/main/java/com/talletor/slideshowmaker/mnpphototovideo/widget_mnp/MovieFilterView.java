/*
 * Fills the shared MenuView row with StyleItems, showing each one's icon and name. A tapped item
 * goes to the FilterCallback given to setFilterCallback. With no callback set, a tap only moves
 * the highlight.
 */
package com.talletor.slideshowmaker.mnpphototovideo.widget_mnp;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/** The editor's filter menu: a row of styles; the picked one goes to the callback. */
public class MovieFilterView extends MenuView<StyleItem> {
    public interface FilterCallback {
        void onFilterSelected(StyleItem item);
    }

    private FilterCallback callback;

    public MovieFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemList(List<StyleItem> items) {
        setItems(items);
    }

    public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    int iconOf(StyleItem item) {
        return item.icon;
    }

    @Override
    String nameOf(StyleItem item) {
        return item.name;
    }

    @Override
    void onPicked(StyleItem item) {
        // The null check covers taps that come before setFilterCallback has been called.
        if (callback != null) callback.onFilterSelected(item);
    }
}
