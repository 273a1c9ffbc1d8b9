/*
 * Gives each view one GL thread that waits on a shared monitor until there is a surface, a
 * renderer, a non-zero width and a reason to draw. It then creates the EGL context and window
 * surface if they are missing and calls the renderer outside the lock. The SurfaceTexture
 * callbacks and the setters only write GLThread fields under that monitor and notify it. The
 * thread destroys its EGL objects when paused, when the surface is replaced or removed, and when
 * it ends. For each new EGL surface the renderer gets onSurfaceCreated, then onSurfaceChanged,
 * then onDrawFrame.
 */
package com.filter.apply.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView drawn by a Renderer on its own GL thread (EGL14). The thread runs from the view's
 * creation until it is detached, and answers pause and resume requests also while no surface has
 * come.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;
    /**
     * Static, so the threads of every view lock and wait on this same object.
     */
    private static final Object THREAD_MANAGER = new Object();

    public final GLThread glThread = new GLThread();
    /**
     * Read only when createSurface builds a context, so a change affects later contexts only.
     */
    private int clientVersion = 2;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        // Starts before any surface or renderer exists. The thread waits until both have arrived.
        glThread.start();
    }

    /** The monitor that guards every GLThread flag. */
    public static Object getThreadManager() {
        return THREAD_MANAGER;
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        synchronized (THREAD_MANAGER) {
            glThread.renderer = renderer;
            THREAD_MANAGER.notifyAll();
        }
    }

    public void setRenderMode(int renderMode) {
        synchronized (THREAD_MANAGER) {
            glThread.renderMode = renderMode;
            THREAD_MANAGER.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (THREAD_MANAGER) {
            glThread.surface = surface;
            glThread.width = width;
            glThread.height = height;
            // Makes the thread's next pass call onSurfaceChanged with the new size.
            glThread.sizeChanged = true;
            THREAD_MANAGER.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The SurfaceTexture object is the same one, so boundSurface still matches. The EGL
        // surface is kept and only onSurfaceChanged runs.
        onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (THREAD_MANAGER) {
            // On its next pass the thread sees surface != boundSurface and releases the EGL
            // surface and context.
            glThread.surface = null;
            THREAD_MANAGER.notifyAll();
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (THREAD_MANAGER) {
            // The thread checks this only while holding the monitor, so a frame in progress
            // finishes first. The finally block then releases EGL.
            glThread.requestExit = true;
            THREAD_MANAGER.notifyAll();
        }
        super.onDetachedFromWindow();
    }

    public interface Renderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        /** @return true when a frame was drawn and is to be shown */
        boolean onDrawFrame();

        void onSurfaceLost();
    }

    /** Flags are read and written under getThreadManager(), which is notified on each change. */
    public final class GLThread extends Thread {
        /**
         * Callers set requestPaused, requestRender and requestExit. The thread answers through
         * paused, renderComplete and exited, notifying the monitor each time.
         */
        public boolean requestPaused, paused, exited, requestRender, renderComplete, requestExit;
        Renderer renderer;
        int renderMode = RENDERMODE_CONTINUOUSLY;
        SurfaceTexture surface;
        int width, height;
        boolean sizeChanged;
        private EGLDisplay display;
        private EGLContext context;
        private EGLSurface eglSurface;
        /**
         * The SurfaceTexture that the current EGL surface wraps, compared with surface to detect a
         * replacement.
         */
        private SurfaceTexture boundSurface;

        GLThread() {
            super("GLThread");
            // As a daemon, this thread does not keep the process alive on its own.
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    boolean created = false, changed = false;
                    Renderer r;
                    synchronized (THREAD_MANAGER) {
                        while (true) {
                            if (requestExit) {
                                return;
                            }
                            // paused follows requestPaused even when no surface has come, so a
                            // caller waiting for the change is woken.
                            if (paused != requestPaused) {
                                paused = requestPaused;
                                THREAD_MANAGER.notifyAll();
                            }
                            // Pausing, or a new or null SurfaceTexture, ends the current EGL
                            // surface before anything else happens.
                            if ((paused || surface != boundSurface) && eglSurface != null) {
                                releaseSurface();
                            }
                            r = renderer;
                            // The last clause draws once for a new EGL surface even in
                            // RENDERMODE_WHEN_DIRTY. After that, a dirty-mode view draws only when
                            // requestRender is set.
                            if (!paused && surface != null && r != null && width > 0
                                    && (requestRender || renderMode == RENDERMODE_CONTINUOUSLY || eglSurface == null)) {
                                created = eglSurface == null;
                                // The first frame on a new surface always reports its size, even
                                // if no size change was flagged.
                                changed = sizeChanged || created;
                                sizeChanged = false;
                                requestRender = false;
                                if (created) {
                                    createSurface();
                                }
                                // Leaves the wait loop holding the frame's flags. The renderer
                                // then runs without the monitor, so setters on the UI thread are
                                // not blocked by a long frame.
                                break;
                            }
                            THREAD_MANAGER.wait();
                        }
                    }
                    if (created) {
                        r.onSurfaceCreated();
                    }
                    if (changed) {
                        r.onSurfaceChanged(width, height);
                    }
                    // Only a frame the renderer reports as drawn is swapped to the screen.
                    // Otherwise the previous one stays visible.
                    if (r.onDrawFrame()) {
                        EGL14.eglSwapBuffers(display, eglSurface);
                    }
                    synchronized (THREAD_MANAGER) {
                        // Wakes callers that wait for a frame to finish.
                        renderComplete = true;
                        THREAD_MANAGER.notifyAll();
                    }
                }
            } catch (InterruptedException e) {
                // ends the thread
            } finally {
                // Runs after a return on requestExit or an InterruptedException from wait, so EGL
                // is released either way.
                synchronized (THREAD_MANAGER) {
                    if (eglSurface != null) {
                        releaseSurface();
                    }
                    exited = true;
                    THREAD_MANAGER.notifyAll();
                }
            }
        }

        private void createSurface() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Takes the first config with 8-bit RGBA that supports ES 2, as the attribute list
            // requires.
            EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE}, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
            // Records which SurfaceTexture this EGL surface belongs to, for the check at the top
            // of the loop.
            boundSurface = surface;
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        }

        private void releaseSurface() {
            // Called while the context is still current, and under the monitor, so the renderer
            // can delete its GL objects first.
            if (renderer != null) {
                renderer.onSurfaceLost();
            }
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            eglSurface = null;
            boundSurface = null;
        }
    }
}
