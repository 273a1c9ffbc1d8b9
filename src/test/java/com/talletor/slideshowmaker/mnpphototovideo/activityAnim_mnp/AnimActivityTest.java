/*
 * Checks that the animation activity rotates and moves its view tagged "text" while alive, and
 * leaves that view at rest once destroyed.
 */
package com.talletor.slideshowmaker.mnpphototovideo.activityAnim_mnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // view rotation and translation are kept only there
public class AnimActivityTest {

    @Test
    public void textSpinsAndMovesWhilePlayingAndStandsStillOnceClosed() {
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves
        // This activity is destroyed before any frame runs, so its text view must keep rotation 0
        // across the same 60 frames.
        AnimActivity_mnp closed = Robolectric.buildActivity(AnimActivity_mnp.class).setup().destroy().get();
        AnimActivity_mnp activity = Robolectric.buildActivity(AnimActivity_mnp.class).setup().get();
        View text = activity.getWindow().getDecorView().findViewWithTag("text");
        // 60 steps of 16 ms move the paused clock about 960 ms, one choreographer frame per step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // With a delta of 0, these pass on any value except exactly 0.
        assertNotEquals(0f, text.getRotation(), 0f);
        assertNotEquals(0f, text.getTranslationX(), 0f);
        assertEquals(0f, closed.getWindow().getDecorView().findViewWithTag("text").getRotation(), 0f);
    }
}
