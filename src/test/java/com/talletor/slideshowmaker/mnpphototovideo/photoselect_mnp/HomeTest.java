/*
 * Tests the home screen under Robolectric. A local HTTP server serves a products JSON, and the
 * test checks that only promoted apps that are neither installed nor this app itself reach the
 * home grid and the exit screen. Offline, Back shows a three-button dialog instead.
 * MainActivity.productsUrl and MainActivity.appLabels are static, so the URL must be set before
 * the activity is built, and the list is read after the load finishes.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.activityAnim_mnp.AdScreen_mnp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Home: the promoted apps grid and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one product as JSON text, with uid as a quoted string, name as pkg plus ".png", and
     * url as a store details link ending in pkg; for example, product(1, "Other",
     * "com.example.other") gives appname "Other" and id=com.example.other.
     */
    private static String product(int uid, String label, String pkg) {
        return "{\"uid\":\"" + uid + "\",\"name\":\"" + pkg + ".png\",\"appname\":\"" + label
                + "\",\"icontype\":\"1\",\"url\":\"https://play.google.com/store/apps/details?id=" + pkg + "\"}";
    }

    @Test
    public void theGridAndTheExitScreenShowThePromotedAppsThatAreNotInstalled() throws Exception {
        // Three products, listed out of uid order: one installed package, one absent package, and
        // one using the app's own package name, so only "Other" should be left after filtering.
        byte[] json = ("{\"products\":[" + product(2, "Installed", "com.example.installed") + ","
                + product(1, "Other", "com.example.other") + ","
                + product(3, "Itself", app.getPackageName()) + "]}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back from getAddress() when
        // building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body, and the declared length equals the byte count so the
        // client reads it whole.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
        server.start();
        MainActivity.productsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/products";
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers the package with the shadow package manager, so the app sees
        // com.example.installed as installed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        MainActivity home;
        try {
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so
            // posted results can run, and stops as soon as appLabels has entries.
            for (int i = 0; i < 200 && MainActivity.appLabels.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopping in finally closes the server even if building the activity throws.
            server.stop(0);
        }
        assertEquals(Arrays.asList("Other"), MainActivity.appLabels);
        // on home, the grid is shown while the "more" section stays hidden
        RecyclerView homeGrid = home.findViewById(R.id.recyler_grid_ads);
        // Idling lets the pending layout pass run, so the height check sees a laid-out grid.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(homeGrid.isShown() && homeGrid.getHeight() > 0);
        assertFalse(home.findViewById(R.id.more).isShown());

        // online, Back shows the exit screen with the promoted apps
        home.onBackPressed();
        // Builds the exit screen from the intent that Back started, so it gets the same extras the
        // app passed.
        AdScreen_mnp exit = Robolectric.buildActivity(AdScreen_mnp.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = exit.findViewById(R.id.recyler_grid_ads);
        // Measuring and laying out by hand, at 480x800, makes the RecyclerView create its child
        // views so getChildAt(0) exists.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals("Other", ((TextView) grid.getChildAt(0).findViewById(R.id.appname_gridview_ads)).getText().toString());

        // a tile whose link no app opens says so on either screen
        shadowOf(app).checkActivities(true);
        // Runs the same tap-and-toast check on the home grid and then on the exit grid.
        for (RecyclerView tiles : new RecyclerView[]{homeGrid, grid}) {
            tiles.getChildAt(0).performClick();
            assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backOfflineAsksYesNoOrRateUs() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yes", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Rate us", dialog.getButton(Dialog.BUTTON_NEUTRAL).getText().toString());
    }
}
