/*
 * Lists the videos in the "trim video" media bucket and lets the user play, delete, inspect, share
 * or extract audio from each one. LoadVideosTask queries MediaStore on a background thread and
 * hands the resulting cursor back on the main thread. The fragment keeps that cursor in a field
 * and binds it to the list. Every later click or menu action moves the same cursor to the pressed
 * position to read the file path. Each new load cancels any load still running, and a successful
 * delete triggers a reload.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ExtractAudio_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.VideoPopupCursorAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.MyVideos;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

public final class VideoResultFragment extends Fragment {
    /**
     * The latest load request; loadVideos cancels it first if it has not finished.
     */
    private LoadVideosTask loadTask;
    private ListView listView = null;
    /**
     * Owned by the fragment and replaced only in onPostExecute; the adapter and all handlers read
     * this same cursor, so a list position is a row of the query, newest taken first.
     */
    Cursor cursor = null;
    Set<Object> seenItems = new HashSet<>();

    /**
     * One instance serves one load; its single parameter is the bucket display name.
     */
    final class LoadVideosTask extends AsyncTask<String, Void, Object> {
        private LoadVideosTask() {
        }

        /**
         * Runs on a background thread and returns the cursor; only the post-execute step, which a
         * cancelled load never reaches, stores it in the fragment. A failed query gives null, and
         * the post-execute step shows an empty list for that.
         */
        private Cursor queryVideos(String... bucketNames) {
            try {
                // All columns are returned (null projection), filtered on the first bucket name
                // only and sorted newest first. If the fragment is detached, getActivity() returns
                // null and the resulting exception is caught below like any other.
                return VideoResultFragment.this.getActivity().getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{String.valueOf(bucketNames[0])}, "datetaken DESC");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final Object doInBackground(String... bucketNames) {
            return queryVideos(bucketNames);
        }

        @Override
        public final void onCancelled(Object result) {
            // onCancelled receives the doInBackground result, so the cursor of a cancelled load is
            // closed here rather than leaked.
            if (result != null) {
                ((Cursor) result).close();
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The earlier load's cursor is closed; its adapter is replaced below.
            if (VideoResultFragment.this.cursor != null) {
                VideoResultFragment.this.cursor.close();
            }
            VideoResultFragment.this.cursor = (Cursor) result;
            // With no rows the adapter is dropped, so the list never shows rows from the cursor
            // that was just closed.
            if (VideoResultFragment.this.cursor == null || VideoResultFragment.this.cursor.getCount() <= 0) {
                VideoResultFragment.this.listView.setAdapter(null);
                return;
            }
            // The adapter gets the same cursor as the field, which keeps list positions and cursor
            // positions aligned.
            VideoResultFragment.this.listView.setAdapter(new VideoPopupCursorAdapter(VideoResultFragment.this.getActivity(), VideoResultFragment.this.cursor));
            VideoResultFragment.this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The cursor is checked again at click time because a later load may have
                    // replaced it; moveToPosition returns false for a position outside its rows.
                    if (VideoResultFragment.this.cursor != null && VideoResultFragment.this.cursor.getCount() > 0 && VideoResultFragment.this.cursor.moveToPosition(position)) {
                        String videoPath = VideoResultFragment.this.cursor.getString(VideoResultFragment.this.cursor.getColumnIndexOrThrow("_data"));
                        // Sets the shared flag to 1 before opening the player, the same value the
                        // play menu item sets.
                        AppFlags.videoOpenMode = 1;
                        Intent intent = new Intent(VideoResultFragment.this.getContext(), MyVideos.class);
                        // The same path goes under both extra keys.
                        intent.putExtra("imageUri", videoPath);
                        intent.putExtra("file_path", videoPath);
                        VideoResultFragment.this.startActivity(intent);
                    }
                }
            });
            VideoResultFragment.this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    // The popup is anchored to the row's more button, not to the whole row.
                    View moreButton = view.findViewById(R.id.video_more);
                    PopupMenu popupMenu = new PopupMenu(VideoResultFragment.this.getActivity(), moreButton);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_result_trim_video, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem menuItem) {
                            // position is captured as final so the handler acts on the pressed row
                            // when the menu item is chosen later.
                            return VideoResultFragment.this.handleMenuItem(menuItem, position);
                        }
                    });
                    popupMenu.show();
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
    }

    public final void loadVideos(String bucketName) {
        // Only an unfinished task is cancelled; its cursor then reaches onCancelled and is closed
        // there.
        if (!(this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new LoadVideosTask();
        // From HONEYCOMB on, plain execute() runs tasks one at a time on a shared serial executor;
        // the thread pool keeps this query from waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName);
        } else {
            this.loadTask.execute(bucketName);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.result_trim_video, viewGroup, false);
        this.listView = (ListView) view.findViewById(R.id.trim_video_listview);
        // Every new view loads the fixed "trim video" bucket again.
        loadVideos("trim video");
        return view;
    }

    /**
     * Deletes the MediaStore Files rows whose _data equals the canonical path. If none match and
     * the absolute path differs (for example through a symbolic link), it retries with the
     * absolute path. Below HONEYCOMB it does nothing.
     */
    public static void removeFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // After this fallback the two paths are equal, so the retry below is skipped.
            canonicalPath = file.getAbsolutePath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            if (contentResolver.delete(contentUri, "_data=?", new String[]{canonicalPath}) == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
                contentResolver.delete(contentUri, "_data=?", new String[]{file.getAbsolutePath()});
            }
        }
    }

    /**
     * Returns true when the item was handled, and false when the row no longer exists or the id is
     * unknown.
     */
    private boolean handleMenuItem(MenuItem menuItem, int position) {
        // the adapter leaves the cursor on the last bound row, not on the long-pressed one
        if (!this.cursor.moveToPosition(position)) {
            return false;
        }
        // getColumnIndexOrThrow throws rather than returning -1 when the _data column is missing.
        final String path = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data"));
        switch (menuItem.getItemId()) {
            case R.id.menu_delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.are_you_sure));
                // Because the dialog is not cancelable, only its two buttons close it.
                builder.setMessage(getString(R.string.delete_the_file)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        File file = new File(path);
                        // If delete() returns false, only a toast appears; the store and the list
                        // are left as they were.
                        if (file.delete()) {
                            Toast.makeText(VideoResultFragment.this.getActivity(), VideoResultFragment.this.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                            // Only a deleted file leaves the store, and the list is then reloaded.
                            VideoResultFragment.removeFromMediaStore(VideoResultFragment.this.getActivity().getApplicationContext().getContentResolver(), file);
                            VideoResultFragment.this.loadVideos("trim video");
                        } else {
                            Toast.makeText(VideoResultFragment.this.getActivity(), VideoResultFragment.this.getString(R.string.sorry_unable_to_delete), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                builder.create().show();
                return true;
            }
            case R.id.menu_extract: {
                Intent intent = new Intent(getActivity(), ExtractAudio_mnp.class);
                // The audio screen receives the path under the "videofilename" key.
                intent.putExtra("videofilename", path);
                startActivity(intent);
                return true;
            }
            case R.id.menu_info: {
                File file = new File(path);
                // File.lastModified() gives 0 for a missing file, so this shows the epoch date
                // rather than failing.
                String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Long.valueOf(file.lastModified()));
                String size = ExtractedAudioResultFragment.formatFileSize(file);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.info));
                // The info dialog is read-only and has only a cancel button.
                builder.setMessage("Name: " + file.getName() + "\nDate: " + date + "\nSize: " + size).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                builder.create().show();
                return true;
            }
            case R.id.menu_play: {
                AppFlags.videoOpenMode = 1;
                Intent intent = new Intent(getActivity(), MyVideos.class);
                intent.putExtra("imageUri", path);
                intent.putExtra("file_path", path);
                startActivity(intent);
                return true;
            }
            case R.id.menu_share: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", Uri.parse(!path.startsWith("file") && !path.startsWith("content") && !path.startsWith("FILE") && !path.startsWith("CONTENT") ? "file://" + path : path));
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_file)));
                return true;
            }
            default:
                // Unknown items return false so the popup does not count them as handled.
                return false;
        }
    }
}
