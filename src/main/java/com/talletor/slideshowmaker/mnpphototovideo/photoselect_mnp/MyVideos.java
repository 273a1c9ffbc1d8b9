/*
 * Plays one saved video, whose path comes from the launching intent's "file_path" extra, and lets
 * the user share it, delete it after a confirmation dialog, or open the creations screen. onCreate
 * wires every view and listener, starts playback, runs the interstitial ad logic, then loads a
 * native ad that fills a placeholder frame when the loader calls back. A confirmed delete removes
 * the file, then any matching media store row, shows a toast, requests a media scan and closes the
 * activity. onPause records the playback position, onSaveInstanceState stores it, and
 * onRestoreInstanceState reads it back and seeks the player there. Static flags in AppFlags decide
 * which controls are shown and record back navigation.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.MyApplication;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ResultFragment_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.ActivityTransitions;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Lifecycle callbacks share state through fields: filePath is set once in onCreate and read by
 * playback and by the share and delete handlers, while seekPosition carries the playback position
 * from onPause into the saved state.
 */
public class MyVideos extends AppCompatActivity {

    VideoView videoView;
    /**
     * Playback position in milliseconds, from VideoView.getCurrentPosition; it stays 0 until
     * onPause finds the video playing.
     */
    private int seekPosition;
    TextView pathText;
    private LinearLayout shareLayout;
    private LinearLayout creationLayout;
    String filePath;
    private ImageView deleteButton;
    private ImageView shareButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_temp_class);

        filePath = getIntent().getStringExtra("file_path");

        Toolbar toolbar = findViewById(R.id.tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        deleteButton=findViewById(R.id.v_delete);
        shareButton=findViewById(R.id.v_share);


        pathText = findViewById(R.id.video_path);
        shareLayout = findViewById(R.id.iv_share);
        creationLayout = findViewById(R.id.my_creation);
        videoView = findViewById(R.id.videoView);
        // The MediaController gives the user play, pause and seek controls over the video view.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public final void onCompletion(MediaPlayer player) {
            }
        });
        // Sends the video through the system chooser as a file Uri built from filePath; the share
        // button below builds the same intent, so both entry points behave alike.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                File file = new File(filePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                MyVideos.this.startActivity(Intent.createChooser(intent, "Share Video !!!"));
            }
        });
        creationLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                // Opens the creations screen on top of this one without finishing it, then applies
                // the shared transition helper.
                startActivity(new Intent(MyVideos.this, ResultFragment_mnp.class));
                ActivityTransitions.applyTransition(MyVideos.this);


            }
        });


            shareButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    File file = new File(filePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    MyVideos.this.startActivity(Intent.createChooser(intent, "Share Video !!!"));
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View view) {
                    // Path and activity are copied into finals so the dialog's inner listener can
                    // use them after this click handler returns.
                    final String videoPath = filePath;
                    final MyVideos activity = MyVideos.this;

                    // The dialog has two buttons: Yes runs the delete, No only dismisses.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Delete Video");
                    alertDialog.setMessage("Are You Sure Want To Delete Video?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            File file = new File(videoPath);
                            // With no file, or one that cannot be deleted, the media row stays and
                            // nothing is rescanned; the user gets the failure toast and the activity
                            // stays open.
                            if (file.exists() && file.delete()) {
                                ContentResolver contentResolver = activity.getContentResolver();

                                // The canonical path resolves symbolic links and "." or ".."
                                // parts, so it matches a DATA value stored in resolved form; if
                                // resolving throws IOException, the absolute path is used instead.
                                String path = null;
                                File absoluteFile = new File(file.getAbsolutePath());
                                try {
                                    path = absoluteFile.getCanonicalPath();

                                } catch (IOException e) {

                                    path = absoluteFile.getAbsolutePath();
                                }
                                // remove the MediaStore entry if such one exists:
                                Uri contentUri = MediaStore.Files.getContentUri("external");
                                // Deletes rows of the external files table whose DATA column
                                // equals the path, bound through the ? placeholder. Example: if
                                // the absolute path is /sdcard/a.mp4 and its canonical form is
                                // /storage/emulated/0/a.mp4, the canonical form is tried first,
                                // and only when it matches 0 rows is the absolute form tried.
                                int rowsDeleted = contentResolver.delete(contentUri,
                                        MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                                // file.getAbsolutePath() may be the same as path
                                // in which case we don't need to execute the following
                                if (rowsDeleted == 0)
                                    if (!file.getAbsolutePath().equals(path)) {
                                        contentResolver.delete(contentUri,
                                                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                                    }

                                Toast.makeText(activity, "Video Delete Successfully...", Toast.LENGTH_SHORT).show();
                                // nextInt(2) returns 0 or 1, so requestAd runs after about half of
                                // the successful deletes.
                                Random random = new Random();
                                if (random.nextInt(2) == 1) {
                                    AdHelper.requestAd();

                                }
                                // Asks the media scanner to look at the deleted path again; the
                                // completion callback ignores its result.
                                MediaScannerConnection.scanFile(activity,
                                        new String[]{file.toString()},
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        });
                                // finish is called right after the scan request, so the activity
                                // closes without waiting for the scan to complete.
                                finish();
                            } else {
                                Toast.makeText(activity, "Video Does Not Delete...", Toast.LENGTH_SHORT).show();
                            }
                            // Dismiss runs on both branches; on success it comes after finish.
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });



        // Playback starts as soon as the listeners are in place, using the path exactly as it came
        // in the extra.
        videoView.setVideoPath(filePath);
        videoView.start();
        // When videoOpenMode is 1, delete and the link to the creations list are hidden, so only
        // playback and sharing remain.
        if (AppFlags.videoOpenMode == 1) {
            deleteButton.setVisibility(View.GONE);
            creationLayout.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            creationLayout.setVisibility(View.VISIBLE);
        }
        pathText.setText("Path:" + filePath);
        // When adMode is nonzero, a coin flip chooses between showing an ad now, only if
        // MyApplication.isChecked() is false, and calling requestAd. When adMode is 0, requestAd
        // is called every time. If the flip gives 1 and isChecked() is true, neither showAd nor
        // requestAd runs.
        if (AdHelper.adMode != 0 && new Random().nextInt(2) == 1) {
            if (!MyApplication.isChecked()) {
                AdHelper.showAd(this);
            }
        } else {
            AdHelper.requestAd();

        }
        // Screen size in pixels is stored in AdHelper's static fields and read back below when
        // sizing the ad's media and image views.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AdHelper.screenWidth = metrics.widthPixels;
        AdHelper.screenHeight = metrics.heightPixels;
        // The native ad unit id comes from the native_ad string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // The placeholder frame keeps the visibility set in its layout until an ad
                        // loads; it is made visible here.
                        FrameLayout adContainer = (FrameLayout) MyVideos.this.findViewById(R.id.fl_adplaceholder);
                        adContainer.setVisibility(View.VISIBLE);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView)
                                MyVideos.this.getLayoutInflater().inflate(R.layout.ad_admob_unified, null);
                        VideoController videoController = nativeAd.getVideoController();
                        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            public void onVideoEnd() {
                                super.onVideoEnd();
                            }
                        });
                        // Both heights use a 1280-pixel reference with a factor of 0, so they are
                        // always 0; for example, a screenHeight of 1920 gives 1920 * 0 / 1280 = 0.
                        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
                        ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
                        ((LinearLayout.LayoutParams) mediaView.getLayoutParams()).height = AdHelper.screenHeight * 0 / 1280;
                        ((LinearLayout.LayoutParams) adImage.getLayoutParams()).height = AdHelper.screenHeight * 0 / 1280;
                        // A video ad gets the media view and the image view is hidden. Otherwise
                        // the first image, if the ad has any, is shown and the media view is
                        // hidden.
                        if (videoController.hasVideoContent()) {
                            adView.setMediaView(mediaView);
                            adImage.setVisibility(View.GONE);
                            videoController.getAspectRatio();
                        } else {
                            adView.setImageView(adImage);
                            mediaView.setVisibility(View.GONE);
                            List<NativeAd.Image> images = nativeAd.getImages();
                            if (images.size() > 0)
                                adImage.setImageDrawable(images.get(0).getDrawable());
                        }
                        // Registering each asset view with the ad view lets the ads library tie
                        // clicks on it to the ad; the headline and call-to-action texts are then
                        // filled in.
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                        // Icon and advertiser are optional in the ad; when either is null its view
                        // is hidden instead of showing empty content.
                        if (nativeAd.getIcon() == null) {
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                            adView.getIconView().setVisibility(View.VISIBLE);
                        }
                        if (nativeAd.getAdvertiser() == null) {
                            adView.getAdvertiserView().setVisibility(View.GONE);
                        } else {
                            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                            adView.getAdvertiserView().setVisibility(View.VISIBLE);
                        }
                        // setNativeAd comes after every asset view is registered and filled, and
                        // the container is cleared first, so it holds only the newest ad view.
                        adView.setNativeAd(nativeAd);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });
        builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        // Video content in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        // A failed load does nothing here, so the placeholder keeps the visibility set in its
        // layout.
        builder.withAdListener(new AdListener() {
            public void onAdClicked() {
                super.onAdClicked();
            }

            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * The position is captured only while the video is playing; pausing an already paused video
     * keeps the earlier value.
     */
    public void onPause() {
        super.onPause();
        if ((this.videoView != null) && (this.videoView.isPlaying())) {
            seekPosition = this.videoView.getCurrentPosition();
            this.videoView.pause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored value is the position taken in onPause, not the current position.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Playback goes on from the restored position.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        // The seek applies to the video view that onCreate has already started.
        videoView.seekTo(seekPosition);
    }

    /**
     * The toolbar's up arrow acts as back: the flag is set here and again in onBackPressed, and
     * returning true marks the navigation as handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        AppFlags.backNavigated = 1;
        onBackPressed();
        return true;
    }

    /**
     * backNavigated is set to 1 before the default back handling finishes this activity.
     */
    public void onBackPressed() {
        AppFlags.backNavigated = 1;
        super.onBackPressed();
    }
}
