// Stand-in for com.crashlytics.android.Crashlytics (not served here): a Fabric kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics implements a.a.a.a.c_2.Kit {
}
