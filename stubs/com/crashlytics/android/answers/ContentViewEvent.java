// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.ContentViewEvent (not served here).
package com.crashlytics.android.answers;

public class ContentViewEvent {

    public ContentViewEvent putContentName(String name) {
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        return this;
    }
}
