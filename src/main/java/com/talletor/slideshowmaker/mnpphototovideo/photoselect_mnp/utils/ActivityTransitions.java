/*
 * Three public names (applyTransition, animateForward, openTransition) share one forward
 * animation: the new screen slides in from the left while the old one fades out. animateBack and
 * closeTransition fade the new screen in while the leaving one slides out to the right.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils;

import android.app.Activity;

/** Screen change animations, run right after startActivity or finish. */
public final class ActivityTransitions {
    private ActivityTransitions() {
    }

    public static void applyTransition(Activity activity) {
        forward(activity);
    }

    public static void animateForward(Activity activity) {
        forward(activity);
    }

    public static void openTransition(Activity activity) {
        forward(activity);
    }

    public static void animateBack(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    public static void closeTransition(Activity activity) {
        animateBack(activity);
    }

    private static void forward(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }
}
