/*
 * Runs the settings screen: it shows the save folder path, keeps a notification switch in step
 * with two SharedPreferences files, offers a share-this-app chooser and fills a placeholder with a
 * native ad. The switch reads its start state from "value" in the "bool" file, and each toggle
 * writes the same boolean there and as "checked" in the "notify" file. onCreate also shows an
 * interstitial and stores the screen size in AdHelper before the ad loader is built, since the
 * loaded ad's media height is derived from screenHeight.
 */
package com.talletor.slideshowmaker.mnpphototovideo.appsettings_mnp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talletor.slideshowmaker.mnpphototovideo.AdHelper;
import com.talletor.slideshowmaker.mnpphototovideo.R;

import java.util.List;

public class SettingActivity_mnp extends AppCompatActivity {

    TextView feedbackView, changePathView;
    SwitchCompat notificationSwitch;
    private ImageView backView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Only displayed; the label is not wired to change the folder.
        String savePath = Environment.getExternalStorageDirectory() + "/MovieMaker";
        feedbackView = (TextView) findViewById(R.id.feedback);
        changePathView = (TextView) findViewById(R.id.change_path);
        backView = (ImageView) findViewById(R.id.back_view);
        notificationSwitch = (SwitchCompat) findViewById(R.id.switchNotification);

        changePathView.setText(savePath);

        SharedPreferences switchPrefs = getSharedPreferences("bool", MODE_PRIVATE);
        // Defaults to on when no value has been stored yet.
        notificationSwitch.setChecked(switchPrefs.getBoolean("value", true));

        // The two branches differ only in the boolean written; commit writes synchronously, so
        // both files are saved before the listener returns.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences prefs = getSharedPreferences("notify", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("checked", true);
                    editor.commit();
                    SharedPreferences switchPrefs = getSharedPreferences("bool", MODE_PRIVATE);
                    SharedPreferences.Editor switchEditor = switchPrefs.edit();
                    switchEditor.putBoolean("value", true);
                    switchEditor.commit();
                } else {
                    SharedPreferences prefs = getSharedPreferences("notify", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("checked", false);
                    editor.commit();
                    SharedPreferences switchPrefs = getSharedPreferences("bool", MODE_PRIVATE);
                    SharedPreferences.Editor switchEditor = switchPrefs.edit();
                    switchEditor.putBoolean("value", false);
                    switchEditor.commit();
                }
            }
        });

        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Plain-text share with the app name as subject and the store link as body,
                // offered through a chooser; the share is then logged to Answers.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=com.talletor.slideshowmaker" + ".mnpphototovideo" + "\n\n");
                startActivity(Intent.createChooser(share, "choose one"));
                Answers.getInstance().logShare(new ShareEvent().putMethod("Share this app from setting"));
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        // Requested on every creation of this screen, unlike the random choice in AdScreen_mnp.
        AdHelper.showInterstitial();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Stored before the ad loader is built, because the loaded-ad callback sizes the media and
        // image views from screenHeight.
        AdHelper.screenWidth = displaymetrics.widthPixels;
        AdHelper.screenHeight = displaymetrics.heightPixels;
        // The native ad unit id comes from the native_ad string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad));
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The placeholder becomes visible only once an ad has loaded, so with no
                        // ad it stays as the layout leaves it.
                        FrameLayout frameLayout = (FrameLayout) SettingActivity_mnp.this.findViewById(R.id.fl_adplaceholder);
                        frameLayout.setVisibility(View.VISIBLE);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) SettingActivity_mnp.this.getLayoutInflater()
                                .inflate(R.layout.ad_admob_unified, null);
                        VideoController videoController = unifiedNativeAd.getVideoController();

// Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
// VideoController will call methods on this object when events occur in the video
// lifecycle.
                        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public final void onVideoEnd() {
                                // Only defers to the default behaviour; nothing extra happens when
                                // a video ends.
                                super.onVideoEnd();
                            }
                        });
                        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
                        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

                        LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                        // Height scales as 200 px per 1280 px of screen height, multiplying before
                        // dividing to keep integer precision: a 1920-pixel-tall screen gives 1920
                        // * 200 / 1280 = 300.
                        mediaParams.height = AdHelper.screenHeight * 200 / 1280;
                        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
                        imageParams.height = AdHelper.screenHeight * 200 / 1280;

                        // A video ad is shown in the MediaView and a still ad in the ImageView;
                        // the unused one is hidden so only one media slot takes space.
                        if (videoController.hasVideoContent()) {
                            adView.setMediaView(mediaView);
                            mainImageView.setVisibility(View.GONE);
                            videoController.getAspectRatio();
                        } else {
                            adView.setImageView(mainImageView);
                            mediaView.setVisibility(View.GONE);

                            List<NativeAd.Image> images = unifiedNativeAd.getImages();
                            // With no images the ImageView stays registered but empty.
                            if (images.size() > 0) {
                                mainImageView.setImageDrawable(images.get(0).getDrawable());
                            }
                        }

                        // Set other ad assets.
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


                        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                        // Icon and advertiser are optional in the ad: each view is hidden when the
                        // ad has none and made visible otherwise.
                        if (unifiedNativeAd.getIcon() == null) {
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView) adView.getIconView()).setImageDrawable(
                                    unifiedNativeAd.getIcon().getDrawable());
                            adView.getIconView().setVisibility(View.VISIBLE);
                        }

                        if (unifiedNativeAd.getAdvertiser() == null) {
                            adView.getAdvertiserView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                            adView.getAdvertiserView().setVisibility(View.VISIBLE);
                        }

                        // Binds the ad to the view after every asset view has been registered and
                        // filled.
                        adView.setNativeAd(unifiedNativeAd);

// Insert the Ad View into the presentation hierarchy.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        }
        });

        // A failed load is ignored, so the placeholder is never made visible.
        builder.withAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int reason) {
            }
        });




// Create and set the ad options.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        // Video ads start muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);


// Load the ad.

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public final void onAdClicked() {
                super.onAdClicked();
            }

            @Override            public final void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        // Loading is asynchronous: onCreate returns at once and the ad appears later through the
        // loaded callback.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
