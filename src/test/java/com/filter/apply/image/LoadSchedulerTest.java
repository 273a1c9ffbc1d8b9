/*
 * Exercises LoadScheduler with real PNG files written to the cache directory and decoded under
 * Robolectric's native graphics. load builds one UriImageRequest per path, sets expectedCount and
 * a callback that records each ready size, the last failures and the last progress. It starts
 * decoding the first expected requests, then lets about two seconds of real time pass while idling
 * the main looper. The tests check a plain batch, how many pool threads six decodes add, and how
 * an undecodable file is reported and replaced by the next photo.
 */
package com.filter.apply.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadSchedulerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> readySizes = new ArrayList<>();
    private List<ImageRequest> lastFails;
    private float lastProgress;

    private String photo(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        // 8 wide and 6 high. The tests check for width 8 after decoding to show that the real file
        // was read.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private String brokenFile() throws Exception {
        File file = new File(context.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Text bytes that no image decoder accepts, so a request for this file fails.
            out.write("not an image".getBytes());
        }
        return file.getPath();
    }

    private LoadScheduler load(int expected, String... paths) throws Exception {
        List<ImageRequest> requests = new ArrayList<>();
        for (String path : paths) {
            requests.add(new UriImageRequest(context, path));
        }
        LoadScheduler scheduler = new LoadScheduler(requests);
        scheduler.expectedCount = expected;
        scheduler.callback = new LoadScheduler.Callback() {
            @Override
            public void onProgress(float progress) {
                lastProgress = progress;
            }

            @Override
            public void onBatchReady(LoadScheduler loader, int readSize, List<ImageRequest> fails) {
                readySizes.add(readSize);
                lastFails = fails;
            }
        };
        // as MoviePlayer.prepare does: the first expected ones load through the scheduler
        for (ImageRequest request : requests.subList(0, expected)) {
            request.startLoad(ImageRequest.STATE_DECODED, scheduler);
        }
        // decoding runs on the requests' shared pool; the callbacks come through the main looper
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return scheduler;
    }

    @Test
    public void photosLoadAndTheBatchIsReady() throws Exception {
        LoadScheduler scheduler = load(2, photo("a.png"), photo("b.png"));

        assertEquals(Arrays.asList(2), readySizes);
        assertTrue(lastFails.isEmpty());
        // Progress ends at 1 once both expected photos are decoded.
        assertEquals(1f, lastProgress, 0.001f);
        for (ImageRequest request : scheduler.requests) {
            assertEquals(ImageRequest.STATE_DECODED, request.getState());
            assertEquals(8, request.getBitmap().getWidth());
        }
    }

    private static long poolThreads() {
        // Counts live threads named the way Executors' default thread factory names them
        // (pool-N-thread-M). Such threads from any other pool in the process count too.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void sixPhotosDecodeOnAtMostFourNewThreads() throws Exception {
        long before = poolThreads();
        load(6, photo("a.png"), photo("b.png"), photo("c.png"), photo("d.png"), photo("e.png"), photo("f.png"));
        // Counting before and after leaves out threads that already existed. Six decodes may add
        // no more than four new pool threads.
        assertTrue(poolThreads() - before <= 4);
    }

    @Test
    public void aPhotoThatCannotBeDecodedIsReportedAndTheBatchStillCompletes() throws Exception {
        String broken = brokenFile();
        // Two expected out of three paths. The broken second file fails and the third photo moves
        // up in its place, so the last ready size is still 2.
        LoadScheduler scheduler = load(2, photo("a.png"), broken, photo("c.png"));

        assertEquals(2, (int) readySizes.get(readySizes.size() - 1));
        assertEquals(1, lastFails.size());
        assertEquals(broken, lastFails.get(0).getUrl());
        assertEquals(2, scheduler.getCount());

        // with no photo left to move up, the batch completes with the one that loaded
        readySizes.clear();
        load(2, photo("d.png"), broken);
        // Only d.png decodes, so the single report carries size 1, and the broken file is again
        // listed as failed.
        assertEquals(Arrays.asList(1), readySizes);
        assertEquals(broken, lastFails.get(0).getUrl());
    }
}
