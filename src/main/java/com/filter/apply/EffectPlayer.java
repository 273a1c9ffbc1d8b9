package com.filter.apply;

import android.content.Context;

import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.render.SegmentRenderer;

import java.util.List;

/**
 * A MoviePlayer for any renderer (the animation demo), with its music source as decoder.
 */
public final class EffectPlayer extends MoviePlayer {
    public final Music decoder = music;
    public ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(float progress);

        /** @param loaded photos loaded, of total */
        void onPrepared(int loaded, int total);
    }

    public EffectPlayer(Context context) {
        super(context);
        prepareListener = new LoadScheduler.Callback() {
            @Override
            public void onProgress(float progress) {
                if (progressListener != null) progressListener.onProgress(progress);
            }

            @Override
            public void onBatchReady(LoadScheduler loader, int readSize, List<ImageRequest> fails) {
                if (progressListener != null) progressListener.onPrepared(readSize, loader.getCount());
            }
        };
    }

    @Override
    public void setRenderer(SegmentRenderer<?> renderer) {
        super.setRenderer(renderer);
    }

    public void setPipeline(Movie pipeline) {
        setMovie(pipeline);
    }
}
