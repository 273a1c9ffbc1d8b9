/*
 * Supplies one square ImageView per drawable id to a grid; the item at a position is that
 * position's id.
 */
package com.talletor.slideshowmaker.mnpphototovideo.imgedit_mnp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** The photo editor's emoji grid: one image per drawable id; taps are handled by the activity. */
public class EmojiGridAdapter extends BaseAdapter {
    private final Context context;
    private final int[] drawableIds;

    public EmojiGridAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable id itself, boxed as an Integer.
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, with only its image swapped; the cast relies on this
        // adapter having made every view.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            // The cell is 48 dp converted to pixels: at a density of 2.0 that is 96 by 96 px.
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        image.setImageResource(drawableIds[position]);
        return image;
    }
}
