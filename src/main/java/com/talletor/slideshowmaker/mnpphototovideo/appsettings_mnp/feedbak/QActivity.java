/*
 * Collects feedback through six checkboxes and sends it by email. Each checkbox listener keeps one
 * String field set either to a fixed numbered phrase or to "", so the fields track the current
 * check states. The send button joins the fields in order 1 to 6, appends a saved email value, and
 * passes the text to an email app through a chooser. If no app can take a mailto intent, a short
 * toast is shown instead and nothing is sent.
 */
package com.talletor.slideshowmaker.mnpphototovideo.appsettings_mnp.feedbak;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.talletor.slideshowmaker.mnpphototovideo.R;

public class QActivity extends AppCompatActivity {

    Button sendButton;

    /**
     * Each box is bound in onCreate to the phrase field of the same topic, in the order
     * transition, music change, trimming, music cut, sharing, features.
     */
    CheckBox transitionBox, musicChangeBox, trimmingBox, musicCutBox, sharingBox, featuresBox;

    /**
     * Each field holds either its box's phrase or "". At send time the concatenation therefore
     * contains only checked issues, and unchecked ones add no stray separators. Starting as ""
     * matches a box that has not been checked yet.
     */
    String transitionIssue = "", musicChangeIssue = "", trimmingIssue = "",
            musicCutIssue = "", sharingIssue = "", featuresIssue = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_question);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just above.
        // The title is then set to empty text.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_backdefault));
        // The navigation icon closes this screen with finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        transitionBox = (CheckBox) findViewById(R.id.cb_question);
        musicChangeBox = (CheckBox) findViewById(R.id.cb_question1);
        trimmingBox = (CheckBox) findViewById(R.id.cb_question2);
        musicCutBox = (CheckBox) findViewById(R.id.cb_question3);
        sharingBox = (CheckBox) findViewById(R.id.cb_question4);
        featuresBox = (CheckBox) findViewById(R.id.cb_question5);
        sendButton = (Button) findViewById(R.id.send);

        // Listeners fire only when a box's state changes. Each one overwrites its own field, so
        // toggling the same box twice leaves the field back at "".
        transitionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    transitionIssue = "1.Can't Set the Different Transition,";
                } else {
                    transitionIssue = "";
                }
            }
        });

        musicChangeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    musicChangeIssue = "2.Music Cannot Change, ";
                } else {
                    musicChangeIssue = "";
                }
            }
        });

        trimmingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    trimmingIssue = "3.Problem in Video trimming , ";
                } else {
                    trimmingIssue = "";
                }
            }
        });

        musicCutBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    musicCutIssue = "4.Music Cannot Cut Properly, ";
                } else {
                    musicCutIssue = "";
                }
            }
        });

        sharingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharingIssue = "5.Problem while sharing the file, ";
                } else {
                    sharingIssue = "";
                }
            }
        });

        featuresBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    featuresIssue = "6.Suggest any additional features, ";
                } else {
                    featuresIssue = "";
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: boxes 2 and 5 are checked and no email is stored under "email" in
                // "user_info". The body is then "2.Music Cannot Change, 5.Problem while sharing
                // the file, ". A stored email is appended directly after the last phrase, with no
                // separator.
                String body = transitionIssue +
                        musicChangeIssue +
                        trimmingIssue +
                        musicCutIssue +
                        sharingIssue +
                        featuresIssue +
                        getSharedPreferences("user_info",
                        Context.MODE_PRIVATE).getString("email", "");
                String to = "feedback@mailbox.example";
                // ACTION_SENDTO with a mailto: URI limits matching to apps that handle mail
                // addresses. The same recipient is also placed in EXTRA_EMAIL.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                intent.putExtra(Intent.EXTRA_SUBJECT, "MovieMaker Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, body);
                // resolveActivity returns null when no installed app matches. Checking first
                // avoids the ActivityNotFoundException that startActivity would throw.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // The chooser lets the user pick the app each time rather than using a
                    // default.
                    startActivity(Intent.createChooser(intent, "Chooser Title"));
                } else {
                    Toast.makeText(QActivity.this, "No Email app", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
