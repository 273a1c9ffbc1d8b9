// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.ShareEvent (not served here).
package com.crashlytics.android.answers;

public class ShareEvent {

    public ShareEvent putMethod(String method) {
        return this;
    }
}
