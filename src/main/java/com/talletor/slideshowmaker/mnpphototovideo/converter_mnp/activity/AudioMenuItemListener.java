/*
 * Carries a row position from a popup menu to AudioCutterFragment.handleMenuItem, which acts on
 * the clicked item for that row; the position is fixed when the popup is built.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

public final class AudioMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final AudioCutterFragment fragment;
    final int position;

    public AudioMenuItemListener(AudioCutterFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.fragment.handleMenuItem(menuItem, this.position);
    }
}
