/*
 * Checks each listed permission with ContextCompat.checkSelfPermission and counts the ones not
 * granted. An empty array gives 0, and a denied permission listed twice is counted twice.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** How many of the permissions are not granted; 0 when all are. */
    public static int countDeniedPermissions(String[] permissions, Context context) {
        int denied = 0;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied++;
            }
        }
        return denied;
    }
}
