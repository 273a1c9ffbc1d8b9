/*
 * onViewCreated starts an AudioLoadTask that queries MediaStore on a background thread and appends
 * each track's title and file path to the fragment's lists. Back on the UI thread, the task then
 * builds a DeviceAudioAdapter over them. Until that adapter exists, row taps, playback and search
 * have nothing to act on. Every action on a row reads adapter.displayedPaths by its position, so
 * it follows the current search filter. A cut request is started from the host activity with
 * request code 20, so its result arrives in the activity, not here.
 */
package com.talletor.slideshowmaker.mnpphototovideo.selectmusicforslideshow_mnp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.Videoeditoractivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer.AudioEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists device music from the MediaStore and can be filtered through a search action. A picked row
 * is either returned as is or sent to AudioEditor for cutting.
 */
public final class DeviceAudioFragment extends Fragment implements SearchView.OnQueryTextListener {
    private SearchView searchView;
    private ArrayList<String> titles;
    private ArrayList<String> paths;
    private ListView listView;
    private AudioLoadTask loadTask;
    DeviceAudioAdapter adapter;

    @Override
    public final void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.device_audio, viewGroup, false);
        listView = view.findViewById(R.id.track_list);
        // Each new view gets fresh lists, which the load task started in onViewCreated fills.
        titles = new ArrayList<>();
        paths = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                String[] choices = new String[]{"Use Original Song ", "Cut Song"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The position is in the filtered list, so displayedPaths, not the
                            // full paths, gives the tapped song's file.
                            String path = adapter.displayedPaths.get(position);
                            Intent intent = new Intent(getActivity(), Videoeditoractivity_mnp.class);
                            intent.putExtra("result", path);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            String path = adapter.displayedPaths.get(position);
                            Intent intent = new Intent(getActivity(), AudioEditor.class);
                            intent.putExtra("key", path);
                            // Started on the activity, so the activity's onActivityResult receives
                            // request code 20 with the cut file's path.
                            getActivity().startActivityForResult(intent, 20);
                        }
                    }


                };
                builder.setItems(choices, onClickListener);
                builder.show();
            }

        });
        // enable the options menu
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A load still pending or running from an earlier view is cancelled before a new one
        // starts, so the older task stops adding rows.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new AudioLoadTask();
        loadTask.execute();
    }

    public void playSong(int position) {
        try {
            String path = adapter.displayedPaths.get(position);
            Uri data = Uri.fromFile(new File(path));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage(getActivity().getPackageName());
            intent.setDataAndType(data, "audio/*");
            startActivity(intent);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some error occured!", Toast.LENGTH_SHORT).show();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some error occured!", Toast.LENGTH_SHORT).show();
        }
    }

    final class AudioLoadTask extends AsyncTask {

        private AudioLoadTask() {
        }

        @Override
        public Object doInBackground(Object... params) {
            // Columns are read back by index, with 2 as the title and 3 as the file path. Only
            // tracks flagged as music are returned, ordered by title.
            String[] projection = new String[]{"_id", "artist", "title", "_data", "_display_name", "duration"};
            // With no activity the fragment is not attached, and nothing is loaded.
            if (getActivity() != null) {
                Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, "title");
                List<String> rows = new ArrayList<>();
                if (cursor != null) {
                    // A cancelled load stops here, so it appends nothing to a newer view's lists.
                    while (!isCancelled() && cursor.moveToNext()) {
                        rows.add(cursor.getString(0) + "||" + cursor.getString(1) + "||" + cursor.getString(2) + "||" + cursor.getString(3) + "||" + cursor.getString(4) + "||" + cursor.getString(5));
                        // Titles and paths are appended in the same step, which keeps them
                        // index-aligned for the adapter and its filter.
                        titles.add(cursor.getString(2));
                        paths.add(cursor.getString(3));
                    }
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // When no tracks are found no adapter is set, so the list stays empty and adapter
                // can remain null.
                if (titles.size() > 0) {
                    adapter = new DeviceAudioAdapter(DeviceAudioFragment.this, getContext(), titles, paths);
                    listView.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_select_track_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_filter);
        // The search box is the menu item's action view, and this fragment receives its text
        // changes.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Any exception, such as adapter still being null before the load finishes, is
            // printed, and the text change is otherwise ignored.
            adapter.getFilter().filter(newText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
