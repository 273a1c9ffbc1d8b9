/*
 * Runs the audio extractor end to end. A fake media provider supplies videos, the picker hands one
 * to ExtractAudio_mnp, the conversion runs through VideoToAudioService, and the player screen
 * opens the result. setUp registers the provider, grants storage permissions and registers the
 * service's binder, so binding from the screens reaches this service instance. Conversions finish
 * off the main thread, so the tests wait with await from MediaFixture for either the next started
 * activity or a toast. Output file names are the clip name plus a suffix for the chosen format,
 * all in one folder on external storage.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import static com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.MediaFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ExtractAudio_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.MessageDialogFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.VideoToAudioFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.service.VideoToAudioService;
import com.talletor.slideshowmaker.mnpphototovideo.musicplay_mnp.MusicPlayActivityTemp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every conversion writes here, and each assert reads its file from this folder.
     */
    private final File extracted = new File(Environment.getExternalStorageDirectory(), "audio converter/extracted audio");
    private MediaProvider media;
    /** The host keeps a running service; its binder holds it only weakly. */
    private VideoToAudioService service;

    @Before
    public void setUp() {
        // A fresh provider is registered before each test.
        media = registerMediaProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = Robolectric.setupService(VideoToAudioService.class);
        // Any bindService for this component gets the binder returned by onBind(null) on the
        // service kept above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoToAudioService.class), service.onBind(null));
    }

    /** Opens the converter, checks the given radios in order and taps Extract. */
    private void extract(Intent open, int... radios) {
        ExtractAudio_mnp screen = Robolectric.buildActivity(ExtractAudio_mnp.class, open).setup().get();
        // Each id is checked through its parent RadioGroup, and check replaces that group's
        // selection, so when two ids share a group, the later one wins.
        for (int id : radios) ((RadioGroup) screen.findViewById(id).getParent()).check(id);
        screen.findViewById(R.id.extract_button).performClick();
    }

    /** Converts as {@link #extract} does; gives the screen started next. */
    private Intent convert(Intent open, int... radios) throws Exception {
        extract(open, radios);
        // Waits on the supplier and returns what it yields: the intent of the screen the
        // conversion opens.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void convertsToMp3CbrVbrAndAacAndOpensThePlayer() throws Exception {
        addVideo(media, makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4"), "aac", 2), "Camera");
        VideoToAudioFragment picker = Robolectric.buildActivity(VideoToAudioFragment.class).setup().get();
        Intent open = pickFirstVideo(picker);
        ListView folders = picker.findViewById(R.id.folder_listview);
        // Row 0 of the folder list must count the single clip added.
        TextView count = folders.getAdapter().getView(0, null, folders).findViewById(R.id.count);
        assertEquals("1", count.getText().toString());
        assertEquals(ExtractAudio_mnp.class.getName(), open.getComponent().getClassName());

        // For clip.mp4: advanced with cbr gives clip_320kbps.mp3, adding simple gives
        // clip_high_quality.mp3, and aac gives clip.aac. codec reads the stream actually written,
        // so both the name and the content are checked.
        String[][] cases = {{"clip_320kbps.mp3", "mp3"}, {"clip_high_quality.mp3", "mp3"}, {"clip.aac", "aac"}};
        int[][] radios = {{R.id.advanced, R.id.cbr}, {R.id.advanced, R.id.cbr, R.id.simple}, {R.id.aac}};
        Intent player = null;
        for (int i = 0; i < cases.length; i++) {
            // The same open intent is reused, and each conversion must start the player with the
            // output's path under file_path.
            player = convert(open, radios[i]);
            File out = new File(extracted, cases[i][0]);
            assertEquals(MusicPlayActivityTemp.class.getName(), player.getComponent().getClassName());
            assertEquals(out.getPath(), player.getStringExtra("file_path"));
            assertEquals(cases[i][1], codec(out));
        }
        // The service ends its own process after each conversion, so that is not the app's, the player's.
        assertNotEquals(app.getApplicationInfo().processName,
                app.getPackageManager().getServiceInfo(new ComponentName(app, VideoToAudioService.class), 0).processName);
        // The player opens on the last file, the AAC one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, player.getData()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MusicPlayActivityTemp screen = Robolectric.buildActivity(MusicPlayActivityTemp.class, player).setup().get();
        assertEquals("clip.aac", ((TextView) screen.findViewById(R.id.music_title)).getText().toString());
        assertEquals(2000, ((SeekBar) screen.findViewById(R.id.music_seekbar)).getMax());
        // play / pause and seek
        android.widget.ImageView playPause = screen.findViewById(R.id.music_play_pause);
        // The first click pauses and shows the play icon, and the second resumes and shows pause.
        playPause.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        SeekBar seek = screen.findViewById(R.id.music_seekbar);
        // Calls the listener as a user drag would, then gives 600 ms of looper time for the
        // player's updates to move the bar to at least 1500.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1500, true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(seek.getProgress() >= 1500);
    }

    @Test
    public void aFailedConversionShowsTryAgainAndLeavesNoFileOfItsOwn() throws Exception {
        // AAC is copied from the video, so a video with MP3 sound cannot give an .aac file.
        File clip = makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/mp3sound.mp4"), "libmp3lame", 1);
        Intent open = new Intent(app, ExtractAudio_mnp.class).putExtra("videofilename", clip.getPath());
        extract(open, R.id.aac);
        String tryAgain = app.getString(R.string.try_again);
        await(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure there must be no .aac file and no opened screen, though the output
        // folder must already exist.
        assertFalse(new File(extracted, "mp3sound.aac").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(extracted.isDirectory());

        // The same conversion again: ffmpeg does not overwrite the earlier file, which stays as it was.
        convert(open);
        // With no radios checked, the screen's defaults must give this file, which the repeat run
        // below targets.
        File mp3 = new File(extracted, "mp3sound_high_quality.mp3");
        byte[] earlier = Files.readAllBytes(mp3.toPath());
        // Clears the toast from the first failure, so the wait below sees only a new one.
        ShadowToast.reset();
        extract(open);
        await(() -> tryAgain.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(earlier, Files.readAllBytes(mp3.toPath()));
    }

    @Test
    public void aMessageDialogKeepsItsMessageWhenTheScreenIsRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new MessageDialogFragment("Done").show(screen.get().getSupportFragmentManager(), "message");
        // Runs the pending fragment transaction so the dialog exists before recreate destroys and
        // rebuilds the activity. The message is passed in the constructor, yet it must be there
        // after the fragment manager restores the dialog by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.recreate();
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("message");
        assertEquals("Done", ((TextView) dialog.getDialog().findViewById(R.id.message_text)).getText().toString());
    }
}
