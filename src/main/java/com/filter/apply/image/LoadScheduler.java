/*
 * Tracks a list of image requests and acts as their listener, turning per-request callbacks into
 * an overall progress value and a single batch-ready call. Progress and readiness cover the first
 * expectedCount requests, which the caller sets along with callback. Once enough are ready,
 * requests that failed twice are reported and each later request is started with no listener. A
 * first failure retries with the previous target; a second removes the request and starts the one
 * that moves up.
 */
package com.filter.apply.image;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求Image的调度器
 */
public final class LoadScheduler implements ImageRequest.Listener {

    /**
     * Vector synchronizes each call; list order decides which requests fall within expectedCount.
     */
    public List<ImageRequest> requests = new Vector<ImageRequest>();
    // 加载进度快计算
    public SparseArray<Float> progressByKey = new SparseArray<Float>();
    /**
     * Failure count per request; entries stay after the request is removed.
     */
    public Map<ImageRequest, Integer> loadFailures = new ConcurrentHashMap<ImageRequest, Integer>();

    public int expectedCount;
    public AtomicInteger loadedCount = new AtomicInteger(0);
    /** Set once onBatchReady has been called; MoviePlayer.prepare clears it for its own batch. */
    public boolean batchReady;

    /**
     * 回调接口
     */
    public interface Callback {
        /**
         * 加载进度
         *
         * @param progress 进度
         */
        void onProgress(float progress);

        /**
         * 前一部分数据加载完毕
         */
        void onBatchReady(LoadScheduler loader, int readSize, List<ImageRequest> fails);

    }

    public Callback callback;

    private void notifyProgress() {
        synchronized (this) {
            // Each of the first expectedCount requests adds its share, so expectedCount 4 with two
            // ready gives 0.5; removed requests add nothing.
            float progress = 0;
            for (int i = 0; i < getCount(); i++) {
                if (i < expectedCount) {
                    ImageRequest request = getRequest(i);
                    float requestProgress = progressByKey.get(request.hashCode(), 0f);
                    progress += requestProgress * 1 / expectedCount;
                }
            }

            if (callback != null) {
                callback.onProgress(progress);

                // A failure removes its request, which shrinks the list and shifts later items
                // into the first expectedCount slots; fewer requests than that are all waited for.
                if (!batchReady && loadedCount.get() >= Math.min(expectedCount, getCount())) {
                    batchReady = true;

                    List<ImageRequest> fails = new ArrayList<ImageRequest>(
                            loadFailures.keySet());
                    // Walks backward so a removal does not skip the next element; the break ends
                    // the loop once i drops below 0.
                    for (int i = fails.size() - 1; i < fails.size(); i--) {
                        if (i < 0) {
                            break;
                        }
                        Integer retryTimes = loadFailures.get(fails.get(i));
                        // 只保留失败至少两次的请求
                        if (retryTimes == null || retryTimes < 2) {
                            fails.remove(i);
                        }
                    }
                    callback.onBatchReady(this, loadedCount.get(), fails);

                    // 触发剩余的item预先加载
                    for (int i = expectedCount; i < getCount(); i++) {
                        // A null listener means these loads report nothing back to this scheduler.
                        getRequest(i).startLoad(ImageRequest.STATE_READ, null);
                    }
                }

            }
        }
    }

    public LoadScheduler(List<ImageRequest> uris) {
        if (uris != null) {
            requests.addAll(uris);
        }
        loadedCount.set(0);
    }

    // 获取item
    public final ImageRequest getRequest(int index) {
        if (index >= 0 && index < requests.size()) {
            return requests.get(index);
        }
        return null;
    }

    public final int getCount() {
        return requests.size();
    }

    @Override
    public final void onBitmapLoaded(ImageRequest request, Bitmap bitmap) {
        notifyProgress();
    }

    @Override
    public final void onReady(ImageRequest request) {
        loadedCount.addAndGet(1);
        // Progress is only ever 0 or 1 per request, since onBitmapLoaded records none.
        progressByKey.put(request.hashCode(), 1f);
        notifyProgress();
    }

    @Override
    public final void onFailed(ImageRequest request) {
        // The first failure stores 1 and each later one adds 1.
        Integer retryTimes = loadFailures.containsKey(request) ? loadFailures.get(request) + 1 : 1;
        loadFailures.put(request, retryTimes);
        if (retryTimes >= 2) {
            // Example: expectedCount 3 with requests A, B, C, D; B failing twice leaves A, C, D,
            // and D, now at index 2, is started to a full decode.
            int index = requests.indexOf(request);
            requests.remove(request);
            // The request that moves up into the first expectedCount slots loads in its place.
            if (index < expectedCount && expectedCount <= getCount()) {
                getRequest(expectedCount - 1).startLoad(ImageRequest.STATE_DECODED, this);
            }
            notifyProgress();
        } else {
            // Retries toward the target the request last asked for.
            request.startLoad(request.getTargetState(), this);
        }
    }

}
