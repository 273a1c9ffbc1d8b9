package com.filter.apply.effect;

import android.graphics.RectF;

import com.filter.apply.image.ImageRequest;

/**
 * Base of the segments: draws into frame (the same rect as bounds). Loads either through start()
 * and the ready listener, or through load() and the load listener; loadPhoto() joins the two.
 */
public abstract class FrameEffect extends ViewEffect {
    protected RectF frame = bounds;

    /** The photo to show: the first selected request, else the first input. */
    public ImageRequest getPhotoData() {
        ImageRequest request = firstSelected();
        return request != null || inputs.isEmpty() ? request : inputs.get(0);
    }

    @Override
    protected void loadPhoto() {
        final ReadyListener chained = readyListener;
        setReadyListener(new ReadyListener() {
            @Override
            public void onReady() {
                readyListener = chained;
                if (chained != null) chained.onReady();
                if (callback != null) callback.onComplete();
            }
        });
        start();
    }

    @Override
    public void prepare() {
        prepareTexture();
    }

    @Override
    public void release() {
    }

    @Override
    protected boolean isReady() {
        return prepared;
    }
}
