/*
 * Lets the user pick a video from the device's media store in two steps and opens it in
 * ExtractAudio_mnp. onCreate starts FolderLoadTask, which groups videos by bucket off the UI
 * thread, counts each bucket with countVideos and fills the folder list in the ViewFlipper's first
 * child. A folder tap runs VideoLoadTask, which queries that bucket's videos into the shared
 * videoCursor and flips to the video list. A video tap checks that its duration can be read before
 * starting the extractor with the file path. showingVideos tracks the shown child, so back and
 * home return to folders before the activity finishes.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talletor.slideshowmaker.mnpphototovideo.AdHelper;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.VideoCursorAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter.FolderAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.model.FolderItem;

import java.util.ArrayList;

public class VideoToAudioFragment extends android.support.v7.app.AppCompatActivity {

    /**
     * Filled by FolderLoadTask on its background thread and read by onPostExecute and the folder
     * click listener, which uses a row position as an index into it.
     */
    private ArrayList<FolderItem> folders;
    private FolderAdapter folderAdapter;
    private ListView folderListView;
    private ListView videoListView = null;
    /**
     * Cursor for the folder currently opened. VideoLoadTask.doInBackground writes it, the video
     * list adapter and click listener read it, and it is closed when another folder is chosen or
     * the activity is destroyed.
     */
    private Cursor videoCursor = null;
    private ViewFlipper flipper;
    /**
     * True while the flipper shows the video list (child 1); set after each video load and cleared
     * by showFolders.
     */
    private boolean showingVideos = false;
    private FolderLoadTask folderTask;
    VideoLoadTask videoTask;
    ImageView backView;


    @Override
    public void onDestroy() {
        // Unfinished loads are cancelled with interruption; a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so no result reaches a destroyed activity.
        if (folderTask != null && folderTask.getStatus() != AsyncTask.Status.FINISHED) {
            folderTask.cancel(true);
            folderTask = null;
        }
        if (videoTask != null && videoTask.getStatus() != AsyncTask.Status.FINISHED) {
            videoTask.cancel(true);
            videoTask = null;
        }
        // Nothing else closes the open folder's cursor once the activity ends, so it is released
        // here.
        if (videoCursor != null) {
            videoCursor.close();
        }

        super.onDestroy();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_video_to_audio);

        flipper = (ViewFlipper) findViewById(R.id.fragment_create_gallery_flipper);

        folderListView = (ListView) findViewById(R.id.folder_listview);
        folderListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The row position indexes folders, the same list handed to the adapter.
                        String bucketName = folders.get(position).bucketName;
                        // Cancelling a load still running from an earlier tap keeps its
                        // onPostExecute from running and flipping the view a second time.
                        if (videoTask != null && videoTask.getStatus() != AsyncTask.Status.FINISHED) {
                            videoTask.cancel(true);
                        }
                        // The earlier folder's cursor is closed; the load below brings the new one.
                        if (videoCursor != null) {
                            videoCursor.close();
                        }
                        videoTask = new VideoLoadTask();
                        // Videos are selected by display name, so buckets that share a name load
                        // together.
                        videoTask.execute(new String[] { bucketName });
                    }
                });
        // Child 0 holds the folder list and child 1 the video list; the screen starts on folders.
        flipper.setDisplayedChild(0);

        videoListView = (ListView) findViewById(R.id.video_listview);
        // The list must exist before the task runs, because doInBackground appends to it.
        folders = new ArrayList<FolderItem>();
        if (folderTask != null && folderTask.getStatus() != AsyncTask.Status.FINISHED) {
            folderTask.cancel(true);
        }
        folderTask = new FolderLoadTask();
        folderTask.execute();


        backView= (ImageView) findViewById(R.id.back_view);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        AdHelper.onScreenOpened();


    }



    /**
     * Counts a bucket's videos by running the same display-name query as VideoLoadTask and reading
     * the cursor's row count. It returns 0 when the bucket is empty or the query throws. For
     * example, a bucket holding 5 videos gives a 5-row cursor and returns 5. It is called once per
     * folder from FolderLoadTask's background thread.
     */
    private int countVideos(String bucket) {
        int count = 0;
        Cursor tempCursor = null;
        try {
            tempCursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                    new String[] { bucket }, MediaStore.Video.Media.DATE_TAKEN + " DESC");

            if (tempCursor.getCount() > 0) {
                count = tempCursor.getCount();
            }

            tempCursor.close();

            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return count;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the folder list, home is consumed and does nothing. On the video list it flips back
        // to folders and then still passes the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (!showingVideos)
                return true;
            showFolders();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callers check showingVideos first, because showPrevious from child 0 wraps round to the last
     * child.
     */
    private void showFolders() {
        showingVideos = false;
        flipper.showPrevious();
    }

    @Override
    public void onBackPressed() {
        // Back steps from videos to folders first and leaves the activity only from the folder
        // list; the back_view image routes here too.
        if (showingVideos) {
            showFolders();
        } else {
            finish();
        }
    }

    /**
     * Builds one FolderItem per bucket with a non-empty name on a background thread and hands the
     * list to the folder ListView on the UI thread.
     */
    final class FolderLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        public final Object doInBackground(Object... args) {
            // Column order matters: the GROUP BY in the selection refers to columns 1 and 2, which
            // are BUCKET_ID and BUCKET_DISPLAY_NAME.
            String[] projection = new String[] { MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATA };

            // the selection closes the WHERE clause early to group rows by bucket
            Cursor cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    "1) GROUP BY 1,(2", null,
                    "MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC");
            // The sort puts the bucket with the newest DATE_TAKEN first. An empty result skips the
            // loop and leaves folders empty.
            if (cursor.moveToFirst()) {
                int nameColumn = cursor
                        .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = cursor
                        .getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int datapathColumn = cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA);
                int idColumn = cursor
                        .getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                do {
                    String folderName = cursor.getString(nameColumn);
                    String folderDate = cursor.getString(dateColumn);
                    String dataPath = cursor.getString(datapathColumn);
                    long id = cursor.getInt(idColumn);
                    // Rows whose display name is null or empty get no folder entry.
                    if (folderName != null && folderName.length() > 0) {
                        FolderItem item = new FolderItem();
                        item.bucketId = id;
                        item.bucketName = folderName;
                        item.dateTaken = folderDate;
                        item.dataPath = dataPath;
                        // Each kept bucket costs one more query here, on the background thread.
                        item.videoCount = countVideos(folderName);
                        folders.add(item);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // With no folders, no adapter is set and the list stays empty.
            if (folders.size() > 0) {
                // The adapter is created once per activity and reused; replaceItems loads the
                // current list before the adapter is attached.
                if (folderAdapter == null) {
                    folderAdapter = new FolderAdapter(VideoToAudioFragment.this);
                } else {
                    folderAdapter.notifyDataSetChanged();
                }
                folderAdapter.replaceItems(folders);
                folderListView.setAdapter(folderAdapter);

            }
        }
    }

    /**
     * Queries one bucket's videos sorted by title in ascending order, then shows them and flips to
     * the video list.
     */
    final class VideoLoadTask extends AsyncTask<String, Void, Object> {

        @Override
        public final Void doInBackground(String... args) {
            String bucketName = args[0];

            try {
                // The result goes into the shared videoCursor field rather than the return value,
                // so onPostExecute and the click listener read the same cursor.
                videoCursor = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                        new String[] { bucketName }, MediaStore.Video.Media.TITLE + " ASC");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);

            // An empty folder gets no adapter or click listener, but the view still flips to the
            // video list below.
            if (videoCursor.getCount() > 0) {
                videoListView.setAdapter(new VideoCursorAdapter(
                        VideoToAudioFragment.this, videoCursor));
                videoListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // The same cursor backs the list adapter, so the tapped row's
                                // position is used as the cursor position to read that video's
                                // file path.
                                if (videoCursor != null && videoCursor.getCount() > 0) {
                                    if (videoCursor.moveToPosition(position)) {
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        String data = videoCursor.getString(videoCursor
                                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                        try {
                                            // If setDataSource or the parse below throws, control
                                            // goes to the catch, which shows error_playing as a
                                            // short toast instead of launching. For example, a
                                            // duration of "65000" parses and the file opens in the
                                            // extractor, while a null duration does not.
                                            retriever.setDataSource(data);
                                            String duration = retriever
                                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                            retriever.release();
                                            // throws for files without a readable duration
                                            Integer.parseInt(duration);
                                            // The extractor receives the file path from the DATA
                                            // column under the "videofilename" extra; the parsed
                                            // duration is not passed on.
                                            Intent intent= new Intent(VideoToAudioFragment.this,ExtractAudio_mnp.class);
                                            intent.putExtra("videofilename",data);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(
                                                    VideoToAudioFragment.this,
                                                    getString(R.string.error_playing),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
            }
            // The flip follows every completed load, so showingVideos becomes true even for an
            // empty folder.
            flipper.showNext();
            showingVideos = true;

        }
    }




}
