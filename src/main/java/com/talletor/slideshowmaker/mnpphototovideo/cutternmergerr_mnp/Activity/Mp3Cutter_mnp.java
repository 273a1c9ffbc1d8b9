/*
 * Shows songs from SongLibrary in a searchable vertical list. On Android 6.0 and later, onCreate
 * loads songs only if both storage permissions are held; otherwise it requests them. A denial
 * shows a snackbar that opens the app's settings page, and returning from there (request 200)
 * tries loading again. filterSongs builds a new adapter for each query, matching title, artist or
 * album without regard to case. The static searchQuery keeps the last query so it can be restored
 * when the menu is rebuilt. It is cleared by the home button and by back.
 */
package com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.Activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.Model.Song;
import com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.Model.SongLibrary;
import com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.adapter.SongAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Mp3Cutter_mnp extends AppCompatActivity implements TextWatcher, SongLibrary.LibraryListener {


    public int selectedPosition;
    public int[] durations = new int[]{3, 4, 5, 6};
    public Random random = new Random();
    RelativeLayout layout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private List<Song> allSongs;
    private SongAdapter adapter;
    /**
     * Static, so it outlives this activity instance. When the activity is recreated,
     * onCreateOptionsMenu puts this text back into the search view.
     */
    public static String searchQuery;
    private SearchView searchView;
    /**
     * Reused across queries: each filter clears it before refilling it, and the new adapter is
     * given this same list.
     */
    private List<Song> filteredSongs = new ArrayList();
    List<Song> songs = new ArrayList();

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        pref = getSharedPreferences("userPref", MODE_PRIVATE);
        editor = pref.edit();

        setContentView(R.layout.activity_mp3_cutter);

        layout = (RelativeLayout) findViewById(R.id.mp3_cutter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        if (toolbar != null) {
            toolbar.setTitle("Mp3 Cutter");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().show();
            }
        }


        // Below Android 6.0, permissions are granted at install time, so songs load straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadSongs();
        } else {
            // Both storage permissions must already be granted; otherwise request code 101 asks
            // for them and loading waits for the result. The list does not need WRITE_SETTINGS,
            // which no runtime request can grant.
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                this.loadSongs();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE}, 101);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // grantResults[0] is the WRITE_EXTERNAL_STORAGE result because it was listed first
                // in the request. An empty array means the request was interrupted, and it is
                // treated as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    System.out.println("permission denied");
                    // LENGTH_INDEFINITE keeps the message on screen until the user acts on it or
                    // dismisses it.
                    Snackbar snackbar = Snackbar.make(layout, "Go to settings and enable permissions", Snackbar.LENGTH_INDEFINITE);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Mp3Cutter_mnp.this.getResources().getColor(R.color.white));
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(getResources().getColor(R.color.edittext));
                    snackbar.setAction("Settings", new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI with this app's package name opens this app's own
                            // details page in system settings.
                            intent.setData(Uri.fromParts("package", Mp3Cutter_mnp.this.getPackageName(), null));
                            // Request code 200 routes back to onActivityResult, which reloads
                            // songs whatever the user changed on that page.
                            Mp3Cutter_mnp.this.startActivityForResult(intent, 200);
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(R.color.black));
                    snackbar.show();
                    return;
                }
                // A SecurityException during loading is only logged. adapter then stays null, and
                // filterSongs does nothing.
                try {
                    this.loadSongs();
                    return;
                } catch (SecurityException e) {
                    System.out.println("SecurityException:\n" + e.toString());
                    return;
                }
            default:
                return;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            loadSongs();
        }

    }

    private void loadSongs() {
        // The library must be loaded before getSongs is read. The adapter then shows allSongs
        // itself, not a copy made here.
        SongLibrary.loadSongs(this);
        recyclerView = (RecyclerView) this.findViewById(R.id.songcutterListview);
        allSongs = SongLibrary.getSongs();
        // The cast to ArrayList throws a ClassCastException if getSongs returns any other List
        // type.
        adapter = new SongAdapter(this, (ArrayList) allSongs);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so the library only notifies this
        // activity while it is resumed.
        SongLibrary.addListener(this);
    }

    public void onPause() {
        super.onPause();
        SongLibrary.removeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
        // Hide the search hint icon
        try {
            // Reads the private mSearchHintIcon field of the support SearchView by reflection. If
            // the field is missing, the exception is printed and the icon is left as it is.
            Field hintIconField = SearchView.class.getDeclaredField("mSearchHintIcon");
            hintIconField.setAccessible(true);
            Drawable hintIcon = (Drawable) hintIconField.get(searchView);
            // Zero bounds make the drawable draw at no size, without removing it.
            hintIcon.setBounds(0, 0, 0, 0);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        searchPlate.setTextColor(getResources().getColor(R.color.white));
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                // Submit filters exactly as typing does, then also drops focus from the search
                // view.
                Mp3Cutter_mnp.this.filterSongs(query);
                Mp3Cutter_mnp.this.searchView.clearFocus();
                return true;
            }

            @Override
            public final boolean onQueryTextChange(String query) {
                Mp3Cutter_mnp.this.filterSongs(query);
                return true;
            }
        });

        // With submit set to true, setQuery triggers onQueryTextSubmit, so the saved query is
        // filtered again at once. With no saved query, the search field takes focus instead.
        if (searchQuery == null || searchQuery.isEmpty()) {
            searchView.requestFocus();
        } else {
            searchView.setQuery(searchQuery, true);
        }
        return true;
    }

    public final void filterSongs(CharSequence filter) {
        // Matching uses the trimmed, lower-case form, while searchQuery keeps the raw text for
        // restoring. For example, typing "  Rock " matches on "rock", so a title "Rock Anthem" or
        // an artist "ROCKERS" would match, and "  Rock " is what gets restored.
        String query = filter.toString().trim().toLowerCase();
        searchQuery = filter.toString();
        // Without storage access no songs were loaded, so there is no list to filter.
        if (adapter == null) {
            return;
        }
        filteredSongs.clear();
        // An empty query, including one made only of spaces, brings back the full list in a fresh
        // adapter.
        if (query.isEmpty()) {
            adapter = new SongAdapter(this, (ArrayList) allSongs);
            recyclerView.setAdapter(adapter);
        } else {
            for (Song song : SongLibrary.getSongs()) {
                // A match in any one of the three fields is enough to keep the song.
                if (song.title.toLowerCase().contains(query) || song.artist.toLowerCase().contains(query) || song.album.toLowerCase().contains(query)) {
                    filteredSongs.add(song);
                } else if (song.title.toLowerCase().contains(query) && song.artist.toLowerCase().contains(query)) {
                    song.album.toLowerCase().contains(query);
                }
            }
            // Built once after the loop, so a query with no match shows an empty list.
            adapter = new SongAdapter(this, (ArrayList) filteredSongs);
            recyclerView.setAdapter(adapter);

        }
        // Always runs on the adapter that was just set, whichever branch above built it.
        adapter.notifyDataSetChanged();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // On API 21 and later the click is simply consumed, and the action view handles
                // searching. Earlier versions open system search through onSearchRequested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return true;
                }
                onSearchRequested();
                return true;
            case android.R.id.home:
                // Clearing the query here and in onBackPressed makes the next launch start with an
                // empty search. Recreation through other paths keeps the query.
                searchQuery = null;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        searchQuery = null;
        super.onBackPressed();
    }

    /**
     * These TextWatcher callbacks do nothing. Filtering is driven by the SearchView's query
     * listener instead.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
