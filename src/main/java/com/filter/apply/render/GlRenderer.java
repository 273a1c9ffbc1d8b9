package com.filter.apply.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.filter.apply.gl.PassThroughFilter;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 基础版本，GLSurfaceView的Renderer
 */
public class GlRenderer extends BaseRenderer implements GLSurfaceView.Renderer {
    protected boolean continuous = false;

    protected AtomicBoolean releaseRequested = new AtomicBoolean(false);

    protected volatile boolean surfaceReady;

    private GLSurfaceView glView;

    public GlRenderer() {
    }

    /**
     * 拷贝构造函数
     *
     * @param other 被拷贝的renderer
     */
    public GlRenderer(GlRenderer other) {
        super(other);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface means a new GL context. Objects from the old context are released and
        // rebuilt by initGl, and any pending release request is dropped.
        surfaceReady = true;
        releaseRequested.set(false);
        if (filter != null) {
            filter.release();
        }
        if (overlay != null) {
            overlay.release();
        }
        this.releaseBuffers();
        initGl();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        updateViewport(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // When a release was requested, one final frame is drawn before GL resources are freed on
        // this same thread.
        if (releaseRequested.get()) {//在gl线程上释放
            releaseRequested.set(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            this.renderAt(time);
            releaseOnGlThread();
            return;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderAt(time);
    }

    public final void initGl() {
        //opengl 初始化
        GLES20.glClearColor(0f, 0f, 0f, 1f);

        //默认滤镜 (a chosen filter stays; released filters build their GL objects again)
        if (filter == null)
            setFilter(new PassThroughFilter());
        if (currentSegment != null)
            currentSegment.prepare();
    }

    public final void updateViewport(int width, int height) {
        //opengl 视窗设置
        GLES20.glViewport(0, 0, width, height);
        target.setViewport(width, height);
        setBounds(0, 0, width, height);
    }

    @Override
    public void drawAt(int elapsedTime) {
        time = elapsedTime;
        // In non-continuous mode, once the surface exists, drawing is handed to the GL thread of
        // the GLSurfaceView, if there is one. Otherwise onDrawFrame runs on the calling thread.
        if (surfaceReady && !continuous && glView != null) {
            //请求gl线程调用onDrawFrame
            glView.requestRender();
            return;
        }
        //直接渲染
        onDrawFrame(null);
    }

    /**
     * 在gl线程释放
     */
    public final void releaseNow() {
        releaseOnGlThread();
    }

    /**
     * @param continuous true时直接调用{@link #onDrawFrame(GL10)}；false时在surface就绪后调用{@link GLSurfaceView#requestRender()}
     */
    public final void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }
}
