package com.talletor.slideshowmaker.mnpphototovideo.activityAnim_mnp;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // view rotation and translation are kept only there
public class AnimActivityTest {

    @Test
    public void textSpinsAndMovesWhilePlaying() {
        AnimActivity_mnp activity = Robolectric.buildActivity(AnimActivity_mnp.class).setup().get();
        View text = activity.getWindow().getDecorView().findViewWithTag("text");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotEquals(0f, text.getRotation(), 0f);
        assertNotEquals(0f, text.getTranslationX(), 0f);
    }
}
