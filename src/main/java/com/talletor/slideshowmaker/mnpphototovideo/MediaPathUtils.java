/*
 * Looks up the file path stored in MediaStore's DATA column for a content URI, passing the
 * optional selection and its arguments straight into the resolver query.
 */
package com.talletor.slideshowmaker.mnpphototovideo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class MediaPathUtils {
	static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.Images.ImageColumns.DATA;
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			// Only the first matching row is read; no cursor or no rows gives null.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
