/*
 * Checks two screens. The notification switch on the settings screen must store its state where a
 * new settings screen reads it back. The feedback form must send a mail intent that holds the
 * ticked issues.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.appsettings_mnp.SettingActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.appsettings_mnp.feedbak.QActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndFeedbackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNotificationSwitchKeepsItsChoice() {
        SettingActivity_mnp settings = Robolectric.buildActivity(SettingActivity_mnp.class).setup().get();
        // The switch starts on, so one tap turns it off.
        settings.findViewById(R.id.switchNotification).performClick();
        settings.finish();
        SwitchCompat again = Robolectric.buildActivity(SettingActivity_mnp.class).setup().get().findViewById(R.id.switchNotification);
        assertFalse(again.isChecked());
        // The default of true here means that reading false proves the value was written, not
        // merely absent.
        assertFalse(app.getSharedPreferences("notify", 0).getBoolean("checked", true));
    }

    @Test
    public void feedbackMailHoldsTheTickedIssues() {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers a mail activity for the SENDTO mailto intent so that it resolves under
        // Robolectric's otherwise empty package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mailbox.example")), mailApp);
        QActivity feedback = Robolectric.buildActivity(QActivity.class).setup().get();
        feedback.findViewById(R.id.cb_question1).performClick();
        feedback.findViewById(R.id.cb_question4).performClick();
        feedback.findViewById(R.id.send).performClick();
        // The started intent is a chooser, and the mail intent rides inside it as EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Each ticked issue is followed by a comma and a space, including the last one.
        assertEquals("2.Music Cannot Change, 5.Problem while sharing the file, ", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"feedback@mailbox.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
