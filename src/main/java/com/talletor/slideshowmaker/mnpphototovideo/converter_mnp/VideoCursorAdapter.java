/*
 * Fills list rows from a MediaStore video cursor, showing the title, a formatted duration and a
 * thumbnail. CursorAdapter calls newView only when it has no recycled view and calls bindView for
 * every row shown. bindView therefore rewrites every field it displays. The cursor must contain
 * the TITLE, DURATION and _ID columns, or getColumnIndexOrThrow throws IllegalArgumentException.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.util.DurationFormatter;

public final class VideoCursorAdapter extends CursorAdapter {
    /**
     * Instantiates a new Video cursor adapter.
     */
    public VideoCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 registers no content observer, so changes in the media store appear only when
        // the caller swaps in a new cursor.
        super(context, cursor, 0);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false because the list view adds the row itself. Passing the parent
        // still applies the layout's root layout params.
        return LayoutInflater.from(context).inflate(R.layout.video_row, viewGroup, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        ImageView img = (ImageView) view.findViewById(R.id.image_preview);

        TextView fileName = (TextView) view.findViewById(R.id.file_name);

        TextView duration = (TextView) view.findViewById(R.id.duration);

        // The cursor is already positioned on the row being bound; reading it does not move it.
        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

        String dur = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

        fileName.setText(name);

        // Duration can be null in MediaStore; the row then shows none, not a recycled row's. A
        // non-numeric value makes parseInt throw.
        duration.setText(dur != null ? DurationFormatter.formatDuration(Integer.parseInt(dur)) : "");

        // Builds the item URI by appending the id. For example, id 42 gives EXTERNAL_CONTENT_URI
        // followed by "/42". The loader then decodes that video's image. With
        // resetViewBeforeLoading set in MyApplication's options, a recycled ImageView is cleared
        // before the new image arrives.
        Uri thumbnail = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

        ImageLoader.getInstance().displayImage(thumbnail.toString(), img);
    }
}
