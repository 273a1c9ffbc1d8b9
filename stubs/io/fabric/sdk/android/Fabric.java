// Stand-in for Fabric, io.fabric.sdk.android.Fabric (not served here). Analytics are not rebuilt:
// starting the kits sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /** Starts the kits: nothing is started or sent. */
    public static void with(Context context, Kit... kits) {
    }

    /** A Fabric kit, such as Crashlytics. */
    public interface Kit {
    }
}
