/*
 * Lists the device's music files, lets the user narrow them by title, and passes a chosen file to
 * the audio editor or to play, share and info actions. onCreate starts AudioLoadTask, which fills
 * the parallel titles and paths lists off the UI thread. onPostExecute then wraps those lists in
 * an AudioListAdapter, and search text and row taps need that adapter to exist. Row taps and the
 * row popup menu (through AudioMenuItemListener into handleMenuItem) both read a position against
 * the adapter's filtered paths, so a position refers to the list as currently shown.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talletor.slideshowmaker.mnpphototovideo.AdHelper;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter.AudioListAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer.AudioEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioCutterFragment extends android.support.v7.app.AppCompatActivity implements SearchView.OnQueryTextListener {
    ImageView backView;
    private AudioCutterFragment.AudioLoadTask loadTask;
    private AudioListAdapter adapter;
    /**
     * File paths from the media query, kept index-aligned with titles: entry i of each list comes
     * from the same cursor row.
     */
    private ArrayList<String> paths;
    private ListView trackList;
    private SearchView searchView;
    private ArrayList<String> titles;

    public AudioCutterFragment() {
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.fragment_audio_cutter);
        this.trackList = (ListView)this.findViewById(R.id.track_list);
        this.titles = new ArrayList();
        this.paths = new ArrayList();
        this.trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the displayed, possibly filtered list, so the path is
                // read from filteredPaths and not from paths; while a search is active, position 0
                // is the first match, not the first track.
                String path = adapter.filteredPaths.get(position);
                adapter.titles.get(position);
                openEditor(path);
            }
        });
        // Cancels an unfinished earlier load before the field is replaced by a new task.
        if (this.loadTask != null && this.loadTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
        }

        this.loadTask = new AudioCutterFragment.AudioLoadTask();
        this.loadTask.execute(new Object[0]);

        this.backView = (ImageView)this.findViewById(R.id.back_view);
        this.backView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        AdHelper.init();

    }

    /**
     * Wires the toolbar search field to this activity so that each text change reaches
     * onQueryTextChange; returning true makes the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_select_track_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_filter);
        this.searchView = (SearchView)searchItem.getActionView();
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setQueryHint(this.getString(R.string.search_hint));
        return true;
    }

    /**
     * Handles a popup choice for the row at position. menu_cut opens the editor, menu_share sends
     * the file through a chooser and menu_info shows a dialog with the file name. menu_play leaves
     * the labeled block with a file Uri so that control falls through to the view intent below.
     * Any other item returns false, so the click is not consumed.
     */
    final boolean handleMenuItem(MenuItem item, int position) {
        String path = this.adapter.filteredPaths.get(position);
        this.adapter.titles.get(position);
        int itemId = item.getItemId();
        if (itemId != R.id.menu_cut) {
            AlertDialog.Builder builder;
            Intent intent;
            Uri uri;
            // Breaking out of this label is the only way to reach the ACTION_VIEW code after it,
            // because every other branch inside returns first.
            play: {
                if (itemId != R.id.menu_info) {
                    if (itemId != R.id.menu_play) {
                        if (itemId == R.id.menu_share) {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // A file Uri, as play builds it, so that receivers can open it.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                            intent.setType("audio/*");
                            this.startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.share_file)));
                            return true;
                        }

                        return false;
                    }

                    uri = Uri.fromFile(new File(path));
                    break play;
                }

                File file = new File(path);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getString(R.string.info));
                // With cancelable set to false, only the Cancel button closes the dialog, not the
                // back key.
                builder.setMessage(file.getName()).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                return true;
            }

            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Limits which activities can handle the intent to those of this app's own package.
            intent.setPackage(this.getPackageName());
            intent.setDataAndType(uri, "audio/*");
            this.startActivity(intent);
            return true;
        }
        this.openEditor(path);
        return true;
    }

    /**
     * Passes the path to AudioEditor under the "url" key; if starting it throws, the exception is
     * dropped and this screen stays as it is.
     */
    private void openEditor(String path) {
        try {
            Intent intent = new Intent(this, AudioEditor.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", path);
            intent.putExtras(bundle);
            this.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens as the user types.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Until the load finishes, adapter is null and the typed text is ignored.
     */
    public boolean onQueryTextChange(String query) {
        if (this.adapter != null) {
            this.adapter.getFilter().filter(query);
        }
        return false;
    }

    /**
     * Raw AsyncTask whose background result is unused: its work is appending into titles and
     * paths, which onPostExecute then reads on the UI thread.
     */
    final class AudioLoadTask extends AsyncTask {
        private AudioLoadTask() {
        }

        public final Object doInBackground(Object[] params) {
            // The column order fixes the indexes read below: index 2 is the title and index 3 is
            // the file path.
            String[] projection = new String[]{"_id", "artist", "title", "_data", "_display_name", "duration"};
            AudioCutterFragment fragment = AudioCutterFragment.this;
            if (fragment != null) {
                // Keeps only rows flagged as music, sorted by title, so the list shows in title
                // order; a null cursor leaves both lists empty.
                Cursor cursor = fragment.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, "title");
                List rows = new ArrayList();
                if (cursor != null) {
                    while(cursor.moveToNext()) {
                        rows.add(cursor.getString(0) + "||" + cursor.getString(1) + "||" + cursor.getString(2) + "||" + cursor.getString(3) + "||" + cursor.getString(4) + "||" + cursor.getString(5));
                        AudioCutterFragment.this.titles.add(cursor.getString(2));
                        AudioCutterFragment.this.paths.add(cursor.getString(3));
                    }
                    cursor.close();
                }
            }

            return null;
        }

        public final void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                // With no tracks, no adapter is set, so the list stays empty and adapter stays
                // null for search and taps.
                if (AudioCutterFragment.this.titles.size() > 0) {
                    AudioCutterFragment.this.adapter = new AudioListAdapter(AudioCutterFragment.this, AudioCutterFragment.this, AudioCutterFragment.this.titles, AudioCutterFragment.this.paths);
                    AudioCutterFragment.this.trackList.setAdapter(AudioCutterFragment.this.adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
