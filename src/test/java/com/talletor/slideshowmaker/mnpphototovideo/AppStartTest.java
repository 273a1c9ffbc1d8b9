/*
 * Finds the launcher activity from the package's launch intent and polls until it starts another
 * activity. It then builds that activity and checks that it is MainActivity, with six home buttons
 * visible and each carrying text somewhere inside. The screen is measured and drawn at a fixed
 * size so the image does not depend on the host.
 */
package com.talletor.slideshowmaker.mnpphototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's MAIN/LAUNCHER activity, lets the splash hand
 * over, prints the activity that is then open and writes a PNG of its screen into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void theSplashHandsOverToTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The class name comes from the launch intent's component, so the test names no start
        // activity of its own.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity open = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // Polls up to 100 times at 50 ms, about 5 s. The sleep gives a real-time splash delay a
        // chance to pass, and idle runs whatever it posted. If nothing starts, next stays null and
        // the next statement throws.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(open).getNextStartedActivity();
        }
        // A started activity is only recorded, so it is built here from that recorded intent.
        open = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Open: " + open.getClass().getName());
        assertEquals(MainActivity.class, open.getClass());

        View screen = open.getWindow().getDecorView();
        // Exact measure and layout give the decor view a 480x800 size before it draws into a
        // bitmap of the same size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is resolved against user.dir, and target must already exist there or the stream
        // throws.
        File png = new File(System.getProperty("user.dir"), "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);

        int[] buttons = {R.id.iv_create, R.id.iv_my_creation, R.id.iv_video_cutter,
                R.id.iv_video_trim, R.id.iv_result, R.id.iv_audio_cutter};
        for (int id : buttons) {
            View button = open.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // A button passes when any TextView inside it has non-blank text.
            assertFalse(words(button).trim().isEmpty());
        }
    }

    /**
     * Joins, depth first and without separators, the text of every TextView under the view. A
     * TextView returns its own text without descending further, and any other leaf gives an empty
     * string.
     */
    private static String words(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(words(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
