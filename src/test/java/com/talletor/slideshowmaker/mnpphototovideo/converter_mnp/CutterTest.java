/*
 * Drives the audio and video cutters end to end under Robolectric. Media rows come from
 * MediaFixture's SQLite provider and real clips come from ffmpeg. Each cut selects 1 s to 3 s, and
 * the test checks that the written file is about 2000 ms long. The audio test goes from the picker
 * through the menu and the editor to the result intent. The video test goes from the picker
 * through the cutter to the player start, then checks that the picker closes its cursors and that
 * the player seeks after a pause. The await calls pump the main looper because these screens load
 * lists and write files in background work.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import static com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.MediaFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.AudioCutterFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.AudioMenuItemListener;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.VideoCutterFragment_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.audiotrimmer.AudioEditor;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.PlayVideoActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.musicplay_mnp.MusicPlayActivityTemp;
import com.talletor.slideshowmaker.mnpphototovideo.videocutter_mnp.Video_cutter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    /** Chooses 1 s to 3 s on the cutter's two bars and cuts. */
    private <T extends Activity> T cut(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, so the seek bars and the button exist before they
        // are set.
        T cutter = Robolectric.buildActivity(screen, intent).setup().get();
        ((SeekBar) cutter.findViewById(R.id.cutter_end)).setProgress(3000);
        ((SeekBar) cutter.findViewById(R.id.cutter_start)).setProgress(1000);
        // With the bars at 1000 and 3000, the expected cut is 3000 - 1000 = 2000 ms, which both
        // tests check within a tolerance.
        cutter.findViewById(R.id.cutter_button).performClick();
        return cutter;
    }

    @Test
    public void cuttingAnAudioFileWritesTheChosenLengthAndHandsItBack() throws Exception {
        // The song is five seconds long, so a 1 s to 3 s cut fits inside it; makeMp3 also
        // registers the measured length for the shadow metadata retriever.
        File song = makeMp3(new File(storage, "Music/song.mp3"), 5);
        addSong(registerMediaProvider(), song, "Song", "Ann", "Sea");
        AudioCutterFragment picker = Robolectric.buildActivity(AudioCutterFragment.class).setup().get();
        ListView tracks = picker.findViewById(R.id.track_list);
        // The list's adapter appears only after the background load has run, so await loops until
        // it is non-null.
        await(() -> tracks.getAdapter());
        // "play" is answered by the app's own player only.
        new AudioMenuItemListener(picker, 0).onMenuItemClick(new RoboMenuItem(R.id.menu_play));
        // The menu click's intent is the next started one, and resolving it shows which activity
        // answers it.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicPlayActivityTemp.class.getName(), app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        // Row 0 is the only song added, so tapping it starts the editor on song.mp3.
        tracks.performItemClick(null, 0, 0);
        AudioEditor editor = cut(AudioEditor.class, shadowOf(app).getNextStartedActivity());
        // The editor sets a result intent only once the file is written, so await keeps pumping
        // the looper until one is set.
        Intent result = await(() -> shadowOf(editor).getResultIntent());
        File out = new File(result.getStringExtra("result"));
        assertEquals(new File(storage, "audio converter/trimmed audio"), out.getParentFile());
        // The expected length is 3000 - 1000 = 2000 ms, with 100 ms of slack.
        assertEquals(2000, durationMs(out), 100);
    }

    @Test
    public void cuttingAVideoWritesTheChosenLengthIntoTrimVideoAndPlaysIt() throws Exception {
        // This five-second H.264 clip with an AAC tone, in bucket DCIM, is the only video row, so
        // the first folder and the first video are both this clip.
        addVideo(registerMediaProvider(), makeVideo(new File(storage, "DCIM/long.mp4"), "aac", 5), "DCIM");
        ActivityController<VideoCutterFragment_mnp> picker = Robolectric.buildActivity(VideoCutterFragment_mnp.class).setup();
        cut(Video_cutter.class, pickFirstVideo(picker.get()));
        // The cutter starts the player only after the trim is written, so await waits for that
        // start.
        Intent play = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(PlayVideoActivity_mnp.class.getName(), play.getComponent().getClassName());
        File out = new File(play.getStringExtra("video_path"));
        assertEquals("trim video", out.getParentFile().getName());
        assertTrue(out.isFile());
        // 2000 ms is the 1 s to 3 s range, here with 150 ms of slack.
        assertEquals(2000, durationMs(out), 150);

        // Back and the folder again: the earlier list's cursor is closed, and the last one with the screen.
        ListView videos = picker.get().findViewById(R.id.video_listview);
        // Kept so it can be checked after a second load replaces it.
        Cursor first = ((CursorAdapter) videos.getAdapter()).getCursor();
        picker.get().onBackPressed();
        ((ListView) picker.get().findViewById(R.id.folder_listview)).performItemClick(null, 0, 0);
        // A Boolean false makes await keep waiting, so this returns once the adapter holds a new
        // cursor.
        await(() -> ((CursorAdapter) videos.getAdapter()).getCursor() != first);
        assertTrue(first.isClosed());
        picker.destroy();
        // After destroy, the cursor still held by the adapter must be closed too.
        assertTrue(((CursorAdapter) videos.getAdapter()).getCursor().isClosed());

        // paused, the seek bar dragged to half way: play goes on from there
        PlayVideoActivity_mnp player = Robolectric.buildActivity(PlayVideoActivity_mnp.class, play).setup().get();
        VideoView video = player.findViewById(R.id.VideoView);
        // The shadow VideoView plays no media, so its length is set by hand. At 2000 ms, progress
        // 50 is expected to land at 1000 ms, half way.
        shadowOf(video).setDuration(2000);
        // The first tap pauses playback; the second tap resumes it.
        player.findViewById(R.id.play_pause).performClick();
        SeekBar bar = player.findViewById(R.id.player_overlay_seekbar);
        bar.setProgress(50);
        // Called directly, as the end of a drag would call it, because setProgress alone ends no
        // touch.
        player.onStopTrackingTouch(bar);
        player.findViewById(R.id.play_pause).performClick();
        assertEquals(1000, video.getCurrentPosition());
    }
}
