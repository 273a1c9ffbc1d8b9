/*
 * Checks the four-tab results screen against files in the audio converter folder and video rows in
 * the fixture provider. file() creates empty files for the audio tabs to list. tab() finds a
 * created tab fragment by its type, and rows() counts a list's rows. The first test deletes, plays
 * and sets a ringtone from the trimmed tab, then checks the other tabs. The second test uses
 * SlowProvider to hold an older trim video load until a newer load has filled the list, then
 * checks that the late result does not replace it.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import static com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.MediaFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.Uninterruptibles;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ResultFragment_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.AudioResultFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.ExtractedAudioResultFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.MenuClickListener;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.VideoResultFragment;
import com.talletor.slideshowmaker.mnpphototovideo.musicplay_mnp.MusicPlayActivityTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    private final File converter = new File(Environment.getExternalStorageDirectory(), "audio converter");

    private File file(String folder, String name) throws Exception {
        File file = new File(converter, folder + "/" + name);
        file.getParentFile().mkdirs();
        // An empty file is enough for the audio tabs, which list the files found in the folder.
        new FileOutputStream(file).close();
        return file;
    }

    private static <T extends Fragment> T tab(ResultFragment_mnp screen, Class<T> type) {
        // The manager holds only fragments the ViewPager has created, so a page far from the
        // current one may be absent.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static int rows(Fragment tab, int listId) {
        ListView list = tab.getView().findViewById(listId);
        // A list with no adapter yet counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void eachTabListsItsFilesARowPlaysAndDeleteRemovesOne() throws Exception {
        MediaProvider media = registerMediaProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File first = file("trimmed audio", "a_0_2.mp3");
        file("trimmed audio", "b_1_3.mp3");
        file("extracted audio", "clip_high_quality.mp3");
        // The trimmed video needs a media row because its tab queries the provider by bucket, and
        // the bucket here is the folder name.
        addVideo(media, makeVideo(new File(converter, "trim video/clip_1_2.mp4"), "aac", 1), "trim video");

        ResultFragment_mnp screen = Robolectric.buildActivity(ResultFragment_mnp.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.result_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page 3 is the extracted-audio tab, and its title is the video_to_audio string.
        assertEquals(screen.getString(R.string.video_to_audio), pager.getAdapter().getPageTitle(3));
        AudioResultFragment trimmed = tab(screen, AudioResultFragment.class);
        assertEquals(2, rows(trimmed, R.id.ex_audio_listview));
        // Position 0 is a_0_2.mp3, the file whose deletion is checked below.
        new MenuClickListener(trimmed, 0).onMenuItemClick(new RoboMenuItem(R.id.menu_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the delete and the list refresh that the dialog click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        // 2 rows minus the deleted one leaves 1.
        assertEquals(1, rows(trimmed, R.id.ex_audio_listview));
        // a row opens the player on its media row, titled with the file's name
        ((ListView) trimmed.getView().findViewById(R.id.ex_audio_listview)).performItemClick(null, 0, 0);
        MusicPlayActivityTemp player = Robolectric.buildActivity(MusicPlayActivityTemp.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("b_1_3.mp3", ((TextView) player.findViewById(R.id.music_title)).getText().toString());
        // setting that file as ringtone then sets its media row
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        new MenuClickListener(trimmed, 0).onMenuItemClick(new RoboMenuItem(R.id.menu_set_as_ring_tone));
        // The default ringtone must become the same URI the player was opened with.
        assertEquals(player.getIntent().getData(), RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));

        // Moving to page 3 makes the pager create that page's fragment; until then tab() would not
        // find it.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(tab(screen, ExtractedAudioResultFragment.class), R.id.ex_audio_listview));
        VideoResultFragment videos = tab(screen, VideoResultFragment.class);
        // The video tab fills from a background query, so its single row is awaited.
        await(() -> rows(videos, R.id.trim_video_listview) == 1);
    }

    /** Holds its first "trim video" query, already read, until let go. */
    public static class SlowProvider extends MediaProvider {
        /**
         * The test counts this down to let the held query return.
         */
        final CountDownLatch held = new CountDownLatch(1);
        /**
         * Only the first matching query is held; later ones return at once.
         */
        boolean first = true;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Cursor cursor = super.query(uri, projection, selection, args, sort);
            // getCount() forces SQLite to run the query now, so the held cursor contains only the
            // rows present before the newer insert; the check itself is always true.
            if (args != null && args[0].equals("trim video") && cursor.getCount() >= 0 && first) {
                first = false;
                // The wait is uninterruptible, so an interrupt, such as one from
                // AsyncTask.cancel(true), does not end the hold early.
                Uninterruptibles.awaitUninterruptibly(held);
            }
            return cursor;
        }
    }

    @Test
    public void aCancelledTrimVideoLoadEndingLastLeavesTheNewerRows() throws Exception {
        SlowProvider media = Robolectric.buildContentProvider(SlowProvider.class).create(MediaStore.AUTHORITY).get();
        addVideo(media, makeVideo(new File(converter, "trim video/a.mp4"), "aac", 1), "trim video");
        ResultFragment_mnp screen = Robolectric.buildActivity(ResultFragment_mnp.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.result_pager)).setCurrentItem(2, false);
        VideoResultFragment videos = tab(screen, VideoResultFragment.class);
        File newer = makeVideo(new File(converter, "trim video/b.mp4"), "aac", 1);
        addVideo(media, newer, "trim video");
        // A second load, which is not held, sees both rows.
        videos.loadVideos("trim video");
        await(() -> rows(videos, R.id.trim_video_listview) == 2);
        media.held.countDown();
        // Once the pool is idle the held load has finished too, and await's idling has delivered
        // any late result it posted.
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        ((ListView) videos.getView().findViewById(R.id.trim_video_listview)).performItemClick(null, 0, 0);
        // The held cursor has only a.mp4, so if its result had replaced the list, row 0 would be
        // a.mp4 instead of b.mp4.
        assertEquals(newer.getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("file_path"));
    }
}
