/*
 * Robolectric tests of the photo flow: the home buttons and the storage permission, the
 * album-to-image picker, and the swap screen that reorders, removes and edits photos.
 * AppFlags.pickerMode is static and selects what the swap screen does on Next: start the editor
 * (0), return the list as a result (1), or, after the picker, relay the list back through a result
 * chain (2). Every test starts with MediaProvider seeded with three images in two buckets, no
 * active network, and pickerMode reset to 0.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.Videoeditoractivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.appsettings_mnp.SettingActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.AudioCutterFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ResultFragment_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.VideoCutterFragment_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.VideoToAudioFragment;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.activities.ImagePickerActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.activities.SwapAndEditActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.EditImageAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helpers.ItemTouchCallback;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The two storage permissions granted partway through the home test.
     */
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Before
    public void setUp() {
        // Registers a new MediaProvider under "media", whose onCreate builds fresh empty tables
        // before the seeding below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Seeds Camera with cam1 (date 3) and cam2 (date 1), and Download with dl1 (date 2),
        // giving two albums, the first of which holds two photos.
        MediaProvider.add("images", "/p/cam1.jpg", "Camera", 3);
        MediaProvider.add("images", "/p/dl1.jpg", "Download", 2);
        MediaProvider.add("images", "/p/cam2.jpg", "Camera", 1);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Reset because pickerMode is static and some tests set it to 1 or 2.
        AppFlags.pickerMode = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the list has bound its view holders, clicks the child view in the holder at
     * the given position, then idles so posted work runs.
     */
    private static void tap(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle();
    }

    /**
     * All images are made in the "Camera" bucket; the same helper builds expected values, so
     * assertions compare Image objects by equality.
     */
    private static ArrayList<Image> images(String... paths) {
        ArrayList<Image> list = new ArrayList<>();
        for (String path : paths) {
            list.add(new Image(path, "Camera"));
        }
        return list;
    }

    /**
     * The picked list travels under the "IMAGE" extra.
     */
    private static Intent withImages(Class<?> screen, ArrayList<Image> list) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putParcelableArrayListExtra("IMAGE", list);
    }

    @Test
    public void homeButtonsOpenTheirScreensOnceStorageIsGranted() throws Exception {
        // Deletes the app's base directory bottom-up: reverse ordering puts each child before its
        // parent, and File.delete fails on a directory that is not empty.
        java.nio.file.Path base = new java.io.File(AppFlags.baseDir).toPath(); // a new device has none yet
        if (base.toFile().exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> tree = java.nio.file.Files.walk(base)) {
                tree.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // storage is asked for at start-up
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        // Without storage access, Create starts nothing and shows a dialog instead.
        home.findViewById(R.id.iv_create).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(READ, WRITE);
        // Set to 2 so the final assertion can show that a new start resets it to 0.
        AppFlags.pickerMode = 2; // left by an "add photo" the user backed out of
        int[] buttons = {R.id.iv_create, R.id.iv_my_creation, R.id.iv_video_cutter, R.id.iv_video_trim,
                R.id.iv_result, R.id.iv_audio_cutter};
        Class<?>[] screens = {ImagePickerActivity_mnp.class, ResultFragment_mnp.class, VideoToAudioFragment.class,
                VideoCutterFragment_mnp.class, SettingActivity_mnp.class, AudioCutterFragment.class};
        // Each buttons[i] is expected to open screens[i].
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        Robolectric.buildActivity(MainActivity.class).setup(); // the next start finds storage granted
        // With storage granted, start-up creates the video and work directories.
        assertTrue(new java.io.File(AppFlags.videoDir).isDirectory() && new java.io.File(AppFlags.workDir).isDirectory());
        assertEquals(0, AppFlags.pickerMode);
    }

    @Test
    public void pickingPhotosNeedsTwoAndHandsThemToTheSwapScreen() {
        ImagePickerActivity_mnp picker = Robolectric.buildActivity(ImagePickerActivity_mnp.class).setup().get();
        idle();
        // Two albums result from the two buckets, Camera and Download.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.rv_albums)).getAdapter().getItemCount());
        tap(picker, R.id.rv_albums, 0, R.id.thumbnail); // Camera: cam1, cam2
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.rv_images)).getAdapter().getItemCount());
        // Position 1 is cam2 (date 1) and position 0 is cam1 (date 3), so the images are shown
        // newest first.
        tap(picker, R.id.rv_images, 1, R.id.thumbnail);
        RecyclerView grid = picker.findViewById(R.id.rv_images);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_checked).getVisibility());
        picker.findViewById(R.id.next_layout).performClick();
        // A single pick is not enough, so Next starts nothing.
        assertNull(shadowOf(picker).getNextStartedActivity());

        tap(picker, R.id.rv_images, 0, R.id.thumbnail);
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.rv_picked_image)).getAdapter().getItemCount());
        picker.findViewById(R.id.next_layout).performClick();
        ArrayList<Image> sent = shadowOf(picker).getNextStartedActivity().getParcelableArrayListExtra("IMAGE");
        // The sent order follows the tap order: cam2 was tapped first, then cam1.
        assertEquals(images("/p/cam2.jpg", "/p/cam1.jpg"), sent);

        // The first Back returns from the image grid to the albums, and the second finishes the
        // picker.
        picker.onBackPressed();
        idle();
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.rv_albums)).getAdapter().getItemCount());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void swapScreenReordersByDragRemovesAndOpensTheEditorInThatOrder() {
        SwapAndEditActivity_mnp swap = Robolectric.buildActivity(SwapAndEditActivity_mnp.class,
                withImages(SwapAndEditActivity_mnp.class, images("/a", "/b", "/c", "/d"))).setup().get();
        RecyclerView grid = swap.findViewById(R.id.rv_image);
        idle();
        // Moves item 0 to position 2 as a move rather than a swap, so a,b,c,d becomes b,c,a,d;
        // removing position 2 then drops "a" and leaves b,c,d, whereas a swap would have left
        // c,b,d.
        new ItemTouchCallback((EditImageAdapter) grid.getAdapter()).onMove(grid,
                grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(2));
        // a tap within the second after the drag, before the grid is bound again
        tap(swap, R.id.rv_image, 2, R.id.iv_cancel);
        swap.findViewById(R.id.tv_next).performClick();
        Intent editor = shadowOf(swap).getNextStartedActivity();
        assertEquals(Videoeditoractivity_mnp.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList("/b", "/c", "/d"), editor.getStringArrayListExtra("IMAGE_ARR"));
    }

    @Test
    public void aDragHeldPastTheRefreshStillMovesItsPhoto() {
        SwapAndEditActivity_mnp swap = Robolectric.buildActivity(SwapAndEditActivity_mnp.class,
                withImages(SwapAndEditActivity_mnp.class, images("/a", "/b", "/c"))).setup().get();
        RecyclerView grid = swap.findViewById(R.id.rv_image);
        idle();
        // A touch has to be in progress before the long-click on the thumbnail starts the drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performLongClick();
        // The finger goes right to x=280, waits 700 ms there twice so more than a second passes
        // mid-drag, then returns to x=10; a drag still attached after that wait ends where it
        // started, leaving the order a,b,c.
        for (int x : new int[]{100, 160, 220, 280, 280, 220, 160, 100, 40, 10}) { // to the end, held there, back
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 50, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(x == 280 ? 700 : 20));
        }
        swap.findViewById(R.id.tv_next).performClick();
        assertEquals(Arrays.asList("/a", "/b", "/c"),
                shadowOf(swap).getNextStartedActivity().getStringArrayListExtra("IMAGE_ARR"));
    }

    @Test
    public void aFailedMediaStoreInsertOpensNoEditor() throws Exception {
        // A real empty file gives the edit action an existing path to hand to the media store.
        java.io.File photo = new java.io.File(app.getCacheDir(), "a.jpg");
        photo.createNewFile();
        SwapAndEditActivity_mnp swap = Robolectric.buildActivity(SwapAndEditActivity_mnp.class,
                withImages(SwapAndEditActivity_mnp.class, images(photo.getPath()))).setup().get();
        tap(swap, R.id.rv_image, 0, R.id.iv_edit); // MediaProvider inserts nothing
        assertNull(shadowOf(swap).getNextStartedActivity());
    }

    @Test
    public void editorArrangeGetsTheListBack() {
        // Mode 1 makes Next return the list to the caller as RESULT_OK, finish the screen, and
        // reset the flag to 0.
        AppFlags.pickerMode = 1;
        SwapAndEditActivity_mnp swap = Robolectric.buildActivity(SwapAndEditActivity_mnp.class,
                withImages(SwapAndEditActivity_mnp.class, images("/a", "/b"))).setup().get();
        swap.findViewById(R.id.tv_next).performClick();
        assertTrue(swap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(swap).getResultCode());
        assertEquals(Arrays.asList("/a", "/b"), shadowOf(swap).getResultIntent().getStringArrayListExtra("IMAGE_ARR"));
        assertEquals(0, AppFlags.pickerMode);
    }

    @Test
    public void editorAddPhotoRelaysTheNewListThroughTheSwapScreen() {
        // Mode 2 with an existing list of dl1: newly picked photos are added to it, and the picker
        // launches the swap screen for a result.
        AppFlags.pickerMode = 2;
        ImagePickerActivity_mnp picker = Robolectric.buildActivity(ImagePickerActivity_mnp.class,
                withImages(ImagePickerActivity_mnp.class, images("/p/dl1.jpg"))).setup().get();
        // Album 0 is Camera and image 0 in it is cam1, the newest, so the relayed list is dl1
        // followed by cam1.
        tap(picker, R.id.rv_albums, 0, R.id.thumbnail);
        tap(picker, R.id.rv_images, 0, R.id.thumbnail);
        picker.findViewById(R.id.next_layout).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(70, forResult.requestCode);
        Intent toSwap = forResult.intent;

        SwapAndEditActivity_mnp swap = Robolectric.buildActivity(SwapAndEditActivity_mnp.class, toSwap).setup().get();
        swap.findViewById(R.id.tv_next).performClick();
        // Delivers the swap screen's result back to the picker as its activity result, and the
        // picker then finishes with that list as its own result.
        shadowOf(picker).receiveResult(toSwap, Activity.RESULT_OK, shadowOf(swap).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList("/p/dl1.jpg", "/p/cam1.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("IMAGE_ARR"));
    }
}
