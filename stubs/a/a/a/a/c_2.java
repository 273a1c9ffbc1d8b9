// Stand-in for Fabric (io.fabric.sdk.android.Fabric, which the code calls under its shrunk name
// a.a.a.a.c_2; not served here). Analytics are not rebuilt: starting the kits sends nothing.
package a.a.a.a;

import android.content.Context;

public final class c_2 {

    private c_2() {
    }

    /** Fabric.with(context, kits): nothing is started or sent. */
    public static void a(Context context, Kit... kits) {
    }

    /** A Fabric kit, such as Crashlytics. */
    public interface Kit {
    }
}
