/*
 * Checks the song cutter's list: three songs from the fixture provider, text filtering, the order
 * in which rows appear, and which editor a tap opens. Storage permissions are granted first, and a
 * second screen whose read access is denied must survive a search.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import static com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.MediaFixture.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer.AudioEditor;
import com.talletor.slideshowmaker.mnpphototovideo.cutternmergerr_mnp.Activity.Mp3Cutter_mnp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Mp3CutterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsSongsFiltersThemAndOpensTheCutter() {
        MediaProvider media = registerMediaProvider();
        // These are rows only; no file is written, and the path comes back unchanged in the
        // editor's url extra.
        addSong(media, new File("/music/b.mp3"), "Blue Night", "Ann", "Sea");
        addSong(media, new File("/music/a.mp3"), "Apple", "Bo", "Fruit");
        addSong(media, new File("/music/c.mp3"), "Cold", "Cy", "Blue Album");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Mp3Cutter_mnp cutter = Robolectric.buildActivity(Mp3Cutter_mnp.class).setup().get();
        RecyclerView list = cutter.findViewById(R.id.songcutterListview);
        assertEquals(3, list.getAdapter().getItemCount());
        cutter.filterSongs("blue");
        // "blue" matches Blue Night by its title and Cold by its album Blue Album, a lowercase
        // query against capitalised text, which gives 2.
        assertEquals(2, list.getAdapter().getItemCount());
        cutter.filterSongs("none");
        assertEquals(0, list.getAdapter().getItemCount());
        cutter.filterSongs("");
        // An empty query brings back all three songs.
        assertEquals(3, list.getAdapter().getItemCount());

        // Measuring and laying out makes the RecyclerView create its child views; it has none
        // before this.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView first = list.getChildAt(0).findViewById(R.id.song_title);
        // Apple was added second but shows first, so the rows are not in insertion order.
        assertEquals("Apple", first.getText().toString());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioEditor.class.getName(), open.getComponent().getClassName());
        assertEquals("/music/a.mp3", open.getStringExtra("url"));

        // Storage denied: no songs load, and a search then leaves the screen open.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // This passes as long as the search throws nothing on a screen that loaded no songs.
        Robolectric.buildActivity(Mp3Cutter_mnp.class).setup().get().filterSongs("blue");
    }
}
