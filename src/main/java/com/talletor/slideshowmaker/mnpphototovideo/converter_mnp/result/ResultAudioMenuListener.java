/*
 * Connects one row's popup menu to ExtractedAudioResultFragment. Each listener keeps the row
 * position it was made for and passes every clicked item, with that position, to handleMenuItem,
 * returning its result as whether the click was handled.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

public final class ResultAudioMenuListener implements PopupMenu.OnMenuItemClickListener {
    final int position;
    final ExtractedAudioResultFragment fragment;

    public ResultAudioMenuListener(ExtractedAudioResultFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.fragment.handleMenuItem(menuItem, this.position);
    }
}
