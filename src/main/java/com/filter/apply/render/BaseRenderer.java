/*
 * Adds an optional filter pass to segment rendering. When a filter is set, renderAt first draws
 * the frame from the superclass into bufferA. The filter then reads bufferA and writes to bufferB,
 * and bufferB is bound on the GlCanvas target as input for the next level. Segment lists given to
 * setSegments wait in pendingSegments and are swapped into the movie at the start of the next
 * renderAt, where the old segments are released. stateLock pairs the rendered flag with one
 * pending callback, and filterLock orders filter swaps against the filter pass.
 */
package com.filter.apply.render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.filter.apply.filter.FrameFilter;
import com.filter.apply.render.GlCanvas;
import com.filter.apply.gl.FrameBuffer;
import com.filter.apply.effect.Effect;
import com.filter.apply.effect.StaticImageSegment;

import java.util.List;

/**
 * 给渲染者添加滤镜功能
 *
 * @see SegmentRenderer
 * @see GlRenderer
 * @see TextureViewRenderer
 */
public abstract class BaseRenderer extends SegmentRenderer<GlCanvas> {
    /**
     * bufferA receives the unfiltered frame and bufferB the filter output. Both stay null until
     * the first filtered renderAt or a later size change creates them, and they always share one
     * size.
     */
    private FrameBuffer bufferA;
    private FrameBuffer bufferB;
    protected FrameFilter filter;
    /**
     * Guards rendered and pendingCallback together, so a callback registered while the first frame
     * is starting is either run at once or handed to renderAt, never lost.
     */
    private Object stateLock = new Object();
    private Object filterLock = new Object();
    /**
     * Written by setSegments on any thread, then read and cleared by renderAt on the GL thread.
     */
    protected volatile List<Effect<GlCanvas>> pendingSegments;
    protected volatile boolean rendered;
    /**
     * Holds one callback only: registering a second before the first render replaces the first.
     */
    private volatile RenderCallback pendingCallback;
    protected float[] clearColor = new float[]{0f, 0f, 0f, 1f};

    public BaseRenderer() {
        setTarget(new GlCanvas());
    }

    /**
     * 拷贝构造函数
     *
     * @param other 被拷贝的renderer
     */
    public BaseRenderer(BaseRenderer other) {
        setTarget(new GlCanvas());
        filter = other.filter;
        // Only a StaticImageSegment overlay is copied. Any other overlay type is not carried over,
        // and the filter object is shared by both renderers.
        if (other.overlay instanceof StaticImageSegment) {
            overlay = ((StaticImageSegment) other.overlay).copy();
        }
    }

    /**
     * 设置滤镜，可以在运行时设置
     */
    public final void setFilter(FrameFilter filter) {
        // Taking filterLock makes a swap wait while renderAt is running filter.apply.
        synchronized (filterLock) {
            this.filter = filter;
        }
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Rebuilds the buffers only once they exist and the size changed. For example, 1080x1920
        // buffers followed by setBounds(0, 0, 720, 1280) are released and remade at 720x1280.
        if (bufferA != null && (bufferA.getWidth() != right - left || bufferA.getHeight() != bottom - top)) {
            resizeBuffers(right - left, bottom - top);
        }
    }


    /**
     * Releases the old GL objects before replacing them, and gives both buffers the same size.
     */
    private void resizeBuffers(int width, int height) {
        if (bufferA != null)
            bufferA.release();
        if (bufferB != null)
            bufferB.release();
        bufferA = new FrameBuffer();
        bufferA.setSize(width, height);
        bufferB = new FrameBuffer();
        bufferB.setSize(width, height);
    }

    /**
     * Nulling the fields makes the next filtered renderAt allocate fresh buffers. GlRenderer calls
     * this when the surface is created again.
     */
    protected final void releaseBuffers() {
        if (bufferA != null) {
            bufferA.release();
            bufferA = null;
        }
        if (bufferB != null) {
            bufferB.release();
            bufferB = null;
        }
    }

    /**
     * 在gl线程中调用，用以释放资源
     */
    protected final void releaseOnGlThread() {
        // Deletes GL objects, so this must run on the GL thread. Segments go first, then overlay,
        // buffers and filter, and the target is cleared last.
        List<Effect<GlCanvas>> effects = null;
        if (movie != null && movie.segments != null)
            effects = movie.segments;
        releaseSegments(effects);
        releaseOverlay();
        releaseBuffers();
        if (filter != null)
            filter.release();
        target.clear();
    }

    public interface RenderCallback {
        void onRendered();
    }

    @Override
    public final void setSegments(List<Effect<GlCanvas>> segments) {
        pendingSegments = segments;
    }

    /**
     * Each segment is flagged released before its release() is called.
     */
    private void releaseSegments(List<Effect<GlCanvas>> segments) {
        if (segments == null)
            return;

        for (Effect<GlCanvas> segment : segments) {
            segment.released = true;
            segment.release();
        }

        if (target != null) {
            target.clear();
        }
    }

    /**
     * 注册回调：已渲染过则立即执行，否则在下一次渲染时投递到主线程执行
     *
     * @param callback 回调函数
     * @see GlRenderer#onSurfaceCreated
     * @see GlRenderer#onDrawFrame
     */
    public final void whenRendered(RenderCallback callback) {
        // An immediate callback runs on the caller's thread. A deferred one runs on the main
        // thread.
        synchronized (stateLock) {
            if (rendered) {
                callback.onRendered();
            } else {
                pendingCallback = callback;
            }
        }
    }

    public final FrameFilter getFilter() {
        return filter;
    }

    public final void setWatermark(Bitmap source, RectF sourceBounds) {
        if (source == null)
            return;
        if (overlay == null || !(overlay instanceof StaticImageSegment))
            overlay = new StaticImageSegment();
        ((StaticImageSegment) overlay).setSource(source, sourceBounds, 1f);
        if (bounds != null && bounds.width() > 0)
            overlay.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public final void renderAt(int elapsedTime) {
        synchronized (stateLock) {
            // The first render sets rendered, so a callback registered later by
            // whenRendered runs at once instead of waiting.
            rendered = true;
            // Clearing pendingCallback before posting means each registered callback is posted at
            // most once.
            if (pendingCallback != null) {
                final RenderCallback callback = pendingCallback;
                pendingCallback = null;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        callback.onRendered();
                    }
                };
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(task);
            }
        }
        // The segment list passed to setSegments takes the place of the movie's here, on the GL
        // thread, where the segments it replaces are released.
        if (pendingSegments != null) {
            // With no movie set, the pending list is dropped at the next line without being
            // applied.
            if (movie != null) {
                releaseSegments(movie.segments);
                movie.setSegments(pendingSegments);
                // gives the new segments the bounds already known
                setMovie(movie);
            }
            pendingSegments = null;
        }
        // Without a filter, the frame is drawn straight into whatever framebuffer is currently
        // bound.
        if (filter == null) {
            super.renderAt(elapsedTime);
            return;
        }
        if (bufferA == null || bufferB == null) {
            resizeBuffers(bounds.width(), bounds.height());
        }
        // Saves the caller's framebuffer binding, for example 0 for the window surface, so it can
        // be restored after drawing into bufferA.
        int[] prevFbo = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prevFbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bufferA.fbo);
        //1，先渲染到bufferA
        super.renderAt(elapsedTime);
        //恢复上一level的fbo
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prevFbo[0]);
        //2，开始渲染,对bufferA渲染，结果(fbo纹理)写到bufferB
        target.save();
        // The filter is checked again under the lock, because setFilter may have cleared it since
        // the check above.
        synchronized (filterLock) {
            if (filter != null)
                filter.apply(movie, elapsedTime, bufferA, bufferB);
        }
        target.restore();
        //bufferB作为下一个level的输入源,所以需要bind
        target.bindFrame(bufferB, bounds.width(), bounds.height());
    }
}
