/*
 * Checks under Robolectric that a GLTextureView's GL thread enters and leaves its paused state
 * through the thread manager's monitor alone, with no surface ever attached.
 */
package com.filter.apply.render;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLTextureViewTest {

    /** As the editor's onPause and onResume talk to it: here no SurfaceTexture ever comes. */
    @Test(timeout = 20000)
    public void theGlThreadAnswersPauseAndResumeWithoutASurface() throws Exception {
        GLTextureView view = new GLTextureView(RuntimeEnvironment.getApplication());
        // The renderer is built only for its effect on the view; the instance itself is not kept.
        new TextureViewRenderer(view);
        GLTextureView.GLThread thread = view.glThread;
        // Every flag is read and written while holding the thread manager's monitor. notifyAll
        // wakes the GL thread to see the request, and wait releases the monitor until that thread
        // notifies back.
        synchronized (GLTextureView.getThreadManager()) {
            thread.requestPaused = true;
            GLTextureView.getThreadManager().notifyAll();
            // The loop also ends if the thread has exited, so a dead thread fails the assert
            // instead of hanging until the 20 s timeout.
            while (!thread.exited && !thread.paused) {
                GLTextureView.getThreadManager().wait();
            }
            assertTrue(thread.paused);
            thread.requestPaused = false;
            thread.requestRender = true;
            GLTextureView.getThreadManager().notifyAll();
            while (!thread.exited && thread.paused && !thread.renderComplete) {
                GLTextureView.getThreadManager().wait();
            }
            assertFalse(thread.paused);
            assertFalse(thread.exited);
        }
    }
}
