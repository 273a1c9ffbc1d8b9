/*
 * Robolectric tests of the video and music screens, using one-byte files under external storage
 * and MediaProvider as the media store. MyVideos plays, shares and deletes a video.
 * ResultFragment_mnp lists only the MovieMaker-bucket videos once storage is granted, and opening
 * one sets the static AppFlags.videoOpenMode. MusicSelectActivity returns the chosen track's path
 * as its result.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.VideoView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ResultFragment_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;
import com.talletor.slideshowmaker.mnpphototovideo.selectmusicforslideshow_mnp.MusicSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * Creates the file one byte long under external storage, making any missing parent directories
     * first.
     */
    private static File file(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myVideosPlaysSharesAsVideoAndDeletes() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File video = file("MovieMaker/show.mp4");
        // The row holds the canonical path while the screen is given getPath(); the row count at
        // the end shows the row is still found and removed.
        MediaProvider.add("video", video.getCanonicalPath(), "MovieMaker", 1);
        // Mode 0 here, whereas opening a video from the list sets it to 1.
        AppFlags.videoOpenMode = 0;
        MyVideos screen = Robolectric.buildActivity(MyVideos.class, new Intent(RuntimeEnvironment.getApplication(),
                MyVideos.class).putExtra("file_path", video.getPath())).setup().get();
        assertEquals(video.getPath(), shadowOf((VideoView) screen.findViewById(R.id.videoView)).getVideoPath());

        screen.findViewById(R.id.iv_share).performClick();
        // The share goes through a chooser, so the real share intent sits inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.v_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirm button finish before the file, the table and the
        // screen are checked.
        idle();
        assertFalse(video.exists());
        assertEquals(0, MediaProvider.db.query("video", null, null, null, null, null, null).getCount());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoListShowsOurVideosAndOpensOneForPreview() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File ours = file("MovieMaker/ours.mp4");
        // The MovieMaker video (date 2) should be listed, and the DCIM video (date 1) should not.
        MediaProvider.add("video", ours.getPath(), "MovieMaker", 2);
        MediaProvider.add("video", file("DCIM/other.mp4").getPath(), "DCIM", 1);
        ResultFragment_mnp host = Robolectric.buildActivity(ResultFragment_mnp.class).setup().get();
        // the list loads once the user grants storage when asked
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Reports both requested permissions as granted (0 is PERMISSION_GRANTED), which is what
        // triggers the load.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        idle();
        RecyclerView list = host.findViewById(R.id.rv_fr_albumvideo);
        assertEquals(1, list.getAdapter().getItemCount());
        // The cursor from the last query must have been closed once the list was built.
        assertTrue(MediaProvider.last.isClosed());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_select).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MyVideos.class.getName(), open.getComponent().getClassName());
        assertEquals(ours.getPath(), open.getStringExtra("file_path"));
        assertEquals(1, AppFlags.videoOpenMode);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_video).performClick();
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
    }

    @Test
    public void musicScreenHandsBackTheChosenTrack() throws Exception {
        file("MovieMaker/Custom Music/a.m4a");
        File chosen = file("MovieMaker/Custom Music/b.m4a");
        MusicSelectActivity screen = Robolectric.buildActivity(MusicSelectActivity.class).setup().get();
        idle();
        ListView tracks = screen.findViewById(R.id.ex_audio_listview);
        // Position 1 is expected to be b.m4a; the clicked view is passed as null and the id as 1.
        tracks.performItemClick(null, 1, 1);
        // Choosing the first option in the dialog finishes the screen with the track's path under
        // "result".
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(screen.isFinishing());
        assertEquals(chosen.getPath(), shadowOf(screen).getResultIntent().getStringExtra("result"));
    }
}
