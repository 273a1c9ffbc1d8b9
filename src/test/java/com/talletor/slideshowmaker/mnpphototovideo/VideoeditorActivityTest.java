/*
 * Drives the movie editor activity under Robolectric with three small photo files. It checks that
 * the movie starts playing, that transition, filter, duration and music choices reach the
 * controller, and that saving checks the name, runs the export and opens the result. The helpers
 * share one pattern: build with looping off, bring the activity up, then advance the main looper
 * by fixed amounts so posted work runs before each assert. Dialogs are taken from
 * ShadowDialog.getLatestDialog, so each step assumes the dialog it wants is the newest one.
 */
package com.talletor.slideshowmaker.mnpphototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.filter.apply.MovieFactory;
import com.filter.apply.SlideMovie;
import com.filter.apply.animation.AnimationDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoeditorActivityTest {

    /**
     * Writes three one-byte files, p0 to p2.png, and passes their paths under IMAGE_ARR along with
     * an empty parcelable list under IMAGE. These files are not real images, yet the editor must
     * still count three.
     */
    private static Intent intent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File photo = new File(app.getCacheDir(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{1});
            }
            paths.add(photo.getPath());
        }
        return new Intent(app, Videoeditoractivity_mnp.class).putExtra("IMAGE_ARR", paths)
                .putParcelableArrayListExtra("IMAGE", new ArrayList<android.os.Parcelable>());
    }

    /** The editor with its movie played once: a looping animator would keep the paused looper busy for ever. */
    private static ActivityController<Videoeditoractivity_mnp> create() throws Exception {
        ActivityController<Videoeditoractivity_mnp> editor = Robolectric.buildActivity(Videoeditoractivity_mnp.class, intent()).create();
        // Set between create and start, so every later lifecycle step sees a non-looping player.
        editor.get().controller.player.loop = false;
        return editor;
    }

    private static Videoeditoractivity_mnp open() throws Exception {
        // Runs the full lifecycle, then gives 500 ms of looper time for posted setup work.
        Videoeditoractivity_mnp activity = create().start().resume().visible().get();
        idle(500);
        return activity;
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward by ms and runs everything due in that span,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tapItem(ViewGroup menu, int list, int position) {
        // Idles first so the RecyclerView has bound its holders; an unbound position gives null
        // and the click throws. list is a child index inside the menu layout.
        idle(500);
        ((RecyclerView) menu.getChildAt(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Depth-first search that returns the first EditText found, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AlertDialog saveAs(Activity activity, String name) {
        // Opens the name dialog, types the name, presses the positive button, then idles 200 ms.
        // It returns that dialog even if it has closed.
        activity.findViewById(R.id.next_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        return dialog;
    }

    @Test
    public void threePhotosBecomeAMovieThatPlays() throws Exception {
        ActivityController<Videoeditoractivity_mnp> editor = create();
        final MovieController controller = editor.get().controller;
        final List<String> events = new ArrayList<>();
        // Replaces the player's listener. It forwards onStart and onResume to the controller and
        // records both as "start", so a double start would show up as two entries.
        controller.player.eventListener = new AnimationDriver.Listener() {
            public void onStart() { events.add("start"); controller.onStart(); }
            public void onResume() { events.add("start"); controller.onResume(); }
            public void onPausedEnd() { }
            public void onProgress(int ms) { }
            public void onFinish() { }
        };
        editor.start().resume().visible();
        // Waits up to 100 rounds of 20 ms, in both real and looper time, for the first start
        // event.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(3, controller.movie.photoSource.getCount());
        assertSame(controller.movie, controller.renderer.getMovie());
        assertEquals("[start]", events.toString());
    }

    @Test
    public void transitionAndFilterItemsReachTheMovieAndTheRenderer() throws Exception {
        Videoeditoractivity_mnp activity = open();
        // Position 4 of the first list in the transition menu must map to PUSH.
        tapItem((ViewGroup) activity.findViewById(R.id.movie_menu_transfer_view), 0, 4);
        assertEquals(MovieFactory.MovieType.PUSH, activity.controller.movie.movieType);

        // Opening the filter menu alone leaves the renderer's filter null; only tapping item 1
        // sets one.
        activity.findViewById(R.id.movie_filter).performClick();
        assertEquals(null, activity.controller.renderer.getFilter());
        tapItem((ViewGroup) activity.findViewById(R.id.movie_menu_filter_view), 0, 1);
        assertNotNull(activity.controller.renderer.getFilter());
    }

    @Test
    public void durationChoiceRebuildsTheMovie() throws Exception {
        Videoeditoractivity_mnp activity = open();
        SlideMovie before = activity.controller.movie;
        activity.findViewById(R.id.movie_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 2 must set 2000 ms, build a new SlideMovie object and close the dialog.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals(2000, activity.controller.duration);
        assertNotSame(before, activity.controller.movie);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void trackFromTheMusicScreenBecomesTheMusic() throws Exception {
        Videoeditoractivity_mnp activity = open();
        activity.findViewById(R.id.movie_music).performClick();
        activity.findViewById(R.id.movie_music_choose).performClick();
        // The music screen is started for a result. Feeding back a path under "result" must become
        // a file Uri, and the file need not exist.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(request.getComponent().getClassName().endsWith("MusicSelectActivity"));
        File track = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.m4a");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", track.getPath()));
        assertEquals(Uri.fromFile(track), activity.controller.musicUri);
    }

    @Test
    public void saveWithAnEmptyNameStartsNoExport() throws Exception {
        Videoeditoractivity_mnp activity = open();
        // A name of two spaces must put an error on the field and keep the dialog open, and no
        // progress dialog may replace it.
        AlertDialog dialog = saveAs(activity, "  ");
        assertNotNull(editText(dialog.getWindow().getDecorView()).getError());
        assertTrue(dialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void saveWithANameRunsTheExportToItsEnd() throws Exception {
        Videoeditoractivity_mnp activity = open();
        saveAs(activity, "clip");
        // A valid name makes the export's progress dialog the newest dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits up to 500 rounds of 20 ms, about 10 s, for the export thread, idling the looper so
        // progress updates and the dismissal run.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // Output goes to MovieMaker/<name>.mp4 on external storage, and the file exists even
        // though the export reports failure.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MovieMaker/clip.mp4").exists());
        // the host's encoder hands out no frame, and a video without frames is no success
        assertEquals("Could not save the video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writtenVideoOpensInMyVideos() throws Exception {
        Videoeditoractivity_mnp activity = open();
        ProgressDialog progress = new ProgressDialog(activity);
        progress.show();
        File video = new File(Environment.getExternalStorageDirectory(), "MovieMaker/clip.mp4");
        // Calling onComplete directly, with no export run, must start MyVideos with the path under
        // file_path and dismiss the given dialog.
        new MovieController.ExportListener(activity.controller, video, 0, progress, null)
                .onComplete();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("MyVideos"));
        assertEquals(video.getAbsolutePath(), next.getStringExtra("file_path"));
        assertFalse(progress.isShowing());
    }
}
