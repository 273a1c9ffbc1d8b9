/*
 * Forwards a popup menu item click, with the list position fixed at construction, to
 * AudioResultFragment.handleMenuAction and returns its handled flag.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

public final class MenuClickListener implements PopupMenu.OnMenuItemClickListener
{

    final AudioResultFragment fragment;
    final int position;

    public MenuClickListener(AudioResultFragment fragment, int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        return fragment.handleMenuAction(menuitem, position);
    }
}
