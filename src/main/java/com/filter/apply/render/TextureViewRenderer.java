/*
 * Drives the same rendering through a GLTextureView instead of a GLSurfaceView. The constructor
 * asks for a GLES 2 context, installs callbacks that repeat GlRenderer's surface handling, and
 * sets the view to draw only on request. drawAt either renders at once in continuous mode or flags
 * the view's GL thread and wakes it.
 */
package com.filter.apply.render;

import android.opengl.GLES20;

/**
 * Renderer of {@link GLTextureView}.
 */
public final class TextureViewRenderer extends GlRenderer {
    protected GLTextureView textureView;

    public TextureViewRenderer(GLTextureView glView) {
        textureView = glView;
        textureView.setEGLContextClientVersion(2);
        textureView.setRenderer(new GLTextureView.Renderer() {
            @Override
            public void onSurfaceCreated() {
                // Frees objects tied to the previous context before initGl sets things up again.
                // surfaceReady is raised only after that.
                if (filter != null) {
                    filter.release();
                }
                if (overlay != null) {
                    overlay.release();
                }
                releaseBuffers();
                releaseRequested.set(false);

                surfaceReady = true;
                initGl();
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                updateViewport(width, height);
            }

            @Override
            public boolean onDrawFrame() {
                // When a release is pending, resources are freed without drawing and false is
                // returned instead of true.
                if (releaseRequested.get()) {//在gl线程上释放
                    releaseRequested.set(false);
                    releaseOnGlThread();
                    return false;
                }
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                TextureViewRenderer.this.renderAt(time);
                return true;
            }

            @Override
            public void onSurfaceLost() {
                // While false, non-continuous drawAt sends no render requests, and any pending
                // release request is dropped.
                surfaceReady = false;
                releaseRequested.set(false);
            }
        });
        // In RENDERMODE_WHEN_DIRTY frames are drawn only when drawAt sets requestRender.
        textureView.setRenderMode(GLTextureView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public final void drawAt(int elapsedTime) {
        time = elapsedTime;
        if (continuous) {
            // Renders on the calling thread through GlRenderer.onDrawFrame, not through the view's
            // callback above.
            onDrawFrame(null);
        } else if (surfaceReady) {
            GLTextureView.GLThread glThread = textureView.glThread;
            // The flag is set and notifyAll is called while holding the thread manager's monitor,
            // which wakes the GL thread waiting on it. If the surface is not ready, only time is
            // stored.
            synchronized (GLTextureView.getThreadManager()) {
                glThread.requestRender = true;
                GLTextureView.getThreadManager().notifyAll();
            }
        }
    }
}
