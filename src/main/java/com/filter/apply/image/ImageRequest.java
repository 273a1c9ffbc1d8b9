/*
 * Base for one image load that moves through numbered states toward a target state and reports
 * back through Listener. Subclasses implement startLoad, update state and bitmap, and call
 * onReady, onBitmapLoaded or onFailed; a new request starts in STATE_READ with no key.
 */
package com.filter.apply.image;

import android.graphics.Bitmap;

public abstract class ImageRequest {

    protected String url;

    /**
     * volatile because a loader thread writes it while other threads read it through getBitmap.
     */
    protected volatile Bitmap bitmap;

    public RequestKey key;

    /**
     * 需要目标状态进行拆分，（目标解码bitmap）
     */
    public final static int STATE_NONE = -1;
    /**
     * The values are ordered, so comparisons such as targetState >= STATE_READ work; STATE_DECODED
     * means bitmap holds the decoded image.
     */
    public final static int STATE_READY = 0;
    public final static int STATE_INITIALIZING = 1;
    public final static int STATE_READ = 2;
    public final static int STATE_DECODING = 3;
    public final static int STATE_DECODED = 4;

    protected int state;

    protected int targetState;

    // 延迟初始化，
    public abstract void startLoad(int targetState, Listener listenerRef);

    public interface Listener {
        // load完毕状态，且达到了指定目标状态
        void onReady(ImageRequest request);

        // 解码完成
        void onBitmapLoaded(ImageRequest request, Bitmap bitmap);

        // 加载异常
        void onFailed(ImageRequest request);
    }

    /**
     * No-op listener for callers that need a non-null Listener.
     */
    public static class EmptyListener implements Listener {

        @Override
        public final void onReady(ImageRequest request) {

        }

        @Override
        public void onBitmapLoaded(ImageRequest request, Bitmap bitmap) {

        }

        @Override
        public void onFailed(ImageRequest request) {

        }
    }

    public ImageRequest(String url) {
        this.url = url;
        this.state = STATE_READ;
        this.key = null;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final String getUrl() {
        return url;
    }

    public final int getState() {
        return state;
    }

    public final int getTargetState() {
        return targetState;
    }
}
