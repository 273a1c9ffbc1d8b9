/*
 * Binds a MediaStore video cursor to pop-up list rows, each showing the title, formatted duration
 * and thumbnail, plus a "more" icon. Tapping the icon performs a long click on the whole row, so
 * whatever long-click handling the host list attaches runs from the icon as well. The cursor must
 * contain the TITLE, DURATION and _ID columns. bindView rewrites every field because rows are
 * recycled.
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

public final class VideoPopupCursorAdapter extends CursorAdapter {
    /**
     * Instantiates a new Video popup cursor adapter.
     */
    public VideoPopupCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 means no content observer is registered. The list refreshes only when the caller
        // supplies a new cursor.
        super(context, cursor, 0);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated into the parent with attachToRoot false, so the row layout's params apply while
        // the list still adds the row itself.
        return LayoutInflater.from(context).inflate(R.layout.video_row_pop_up, viewGroup, false);
    }

    @Override
    public final void bindView(final View view, Context context, Cursor cursor) {

        ImageView img = (ImageView) view.findViewById(R.id.image_preview);

        TextView fileName = (TextView) view.findViewById(R.id.file_name);

        TextView duration = (TextView) view.findViewById(R.id.duration);

        ImageView more = (ImageView) view.findViewById(R.id.video_more);

        // A new listener is set on every bind. It captures the row view passed in, so after
        // recycling it still targets the row it sits in.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the row's long-click path, as if the user had long-pressed the row.
                view.performLongClick();
            }
        });

        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

        String dur = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

        // The _ID is used below to build this video's content URI for the thumbnail.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

        fileName.setText(name);

        // Null duration clears the text a recycled row had; non-numeric text makes parseInt
        // throw.
        duration.setText(dur != null ? DurationFormatter.formatDuration(Integer.parseInt(dur)) : "");

        // Appends the row id to the external video URI; for example, id 7 gives that URI followed
        // by "/7". The loader decodes the image from that URI.
        Uri thumbnail = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

        ImageLoader.getInstance().displayImage(thumbnail.toString(), img);
    }
}
