/*
 * Runs the app's home screen, where six buttons open the slideshow picker, saved creations,
 * video-to-audio, video cutter, settings and audio cutter screens, each behind the same
 * storage-permission gate. onCreate also requests storage permission and prepares the app folders.
 * When a network is up, a product list is fetched with Volley, filtered to other apps that are not
 * installed, split by icon type and ordered by uid; the icon-type-1 products fill static lists
 * that a three-column RecyclerView grid reads by position. A Facebook native ad is requested at
 * the same time, and if it errors or the loaded ad is not the requested one, an AdMob unified
 * native ad is loaded into a separate placeholder instead. Screen size is copied into AdHelper
 * before any of these views size themselves, and Back either opens an ad screen or, when offline,
 * asks whether to exit.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talletor.slideshowmaker.mnpphototovideo.AdHelper;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.activityAnim_mnp.AdScreen_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.appsettings_mnp.SettingActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.AudioCutterFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.ResultFragment_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.VideoCutterFragment_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.VideoToAudioFragment;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.activities.ImagePickerActivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.ActivityTransitions;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so the grid adapter can pass it to ImageLoader when binding; built in onCreate to
     * show the app icon while loading, for an empty uri and on failure, and to cache images in
     * memory and on disk.
     */
    public static DisplayImageOptions displayOptions;
    public static int pickerMode = 1;
    /**
     * Created in onCreate on the main thread and kept static so other screens can post to it; each
     * new onCreate replaces the previous handler.
     */
    public static Handler messageHandler;
    /**
     * Both permissions are checked as a pair; any nonzero count of denied ones sends a button to
     * the permission dialog, and checkStoragePermission requests both under request code 1.
     */
    private static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public static String imageBaseUrl = "https://ads.example/videoplayerads/image/";
    public static String productsUrl = "https://ads.example/videoplayerads/get_all_products.php";
    /**
     * appNames, appLabels and appUrls are filled together by populateAdGrid in topAds order, so
     * index i in each of the three belongs to the same product; the adapter and view holder rely
     * on that alignment.
     */
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLabels = new ArrayList<>();
    public static ArrayList<String> appUrls = new ArrayList<>();
    /**
     * Icon-type-1 products in ascending uid order; a non-empty list after parsing is what makes
     * the grid get built.
     */
    public static ArrayList<HashMap<String, String>> topAds = new ArrayList<>();
    /**
     * Type-one and type-two products in response order, before the uid ordering pass.
     */
    public static ArrayList<HashMap<String, String>> typeOneAds = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> typeTwoAds = new ArrayList<>();
    /**
     * Type-two products rebuilt in ascending uid order by the same pass that builds topAds.
     */
    public static ArrayList<HashMap<String, String>> sortedTypeTwoAds = new ArrayList<>();
    /**
     * Only ever set to true, when a non-type-1 product has uid 100; nothing in this class sets it
     * back, and being static it keeps its value for the life of the process.
     */
    public static boolean hasSpecialAd = false;
    ImageLoader imageLoader;
    NativeAd fbNativeAd;
    NativeAdLayout fbAdContainer;
    LinearLayout fbAdView;
    LinearLayout createButton;
    LinearLayout myCreationButton;
    LinearLayout videoConverterButton;
    LinearLayout videoTrimButton;
    LinearLayout settingsButton;
    LinearLayout audioCutterButton;
    /**
     * Replaced with a new dialog each time a button finds a denied permission.
     */
    AlertDialog permissionDialog;
    String logTag = "aaaafb---";
    private boolean permissionRequested = false;
    /**
     * Plain uid numbers used only as sort keys: sorted, then matched back to the maps to produce
     * the ordered lists.
     */
    ArrayList<Integer> typeOneUids = new ArrayList<>();
    /**
     * Holds the "products" array of the latest response.
     */
    JSONArray productsArray = null;
    ArrayList<Integer> typeTwoUids = new ArrayList<>();

    /**
     * Order matters here: buttons are wired first, then permission and folders, then screen
     * metrics (which the grid and ad views read when sizing), then the image loader, and only then
     * the product request and ad loads that use them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        createButton = (LinearLayout) findViewById(R.id.iv_create);
        myCreationButton = (LinearLayout) findViewById(R.id.iv_my_creation);
        videoConverterButton = (LinearLayout) findViewById(R.id.iv_video_cutter);
        videoTrimButton = (LinearLayout) findViewById(R.id.iv_video_trim);
        settingsButton = (LinearLayout) findViewById(R.id.iv_result);
        audioCutterButton = (LinearLayout) findViewById(R.id.iv_audio_cutter);
        createButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Below API level M storage permission is granted at install, so the check is
                // skipped; from M on, any denied permission shows the dialog and returns without
                // opening the feature.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PermissionUtils.countDeniedPermissions(storagePermissions, MainActivity.this) != 0)) {
                    MainActivity.this.permissionDialog = new AlertDialog.Builder(MainActivity.this).create();
                    MainActivity.this.permissionDialog.setTitle("Permission Required");
                    MainActivity.this.permissionDialog.setMessage("To access data required storage read ,write permission?");
                    // OK calls checkStoragePermission, which makes the system permission request.
                    // The feature is not opened here, so the user has to tap the button again
                    // after granting.
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.checkStoragePermission();
                        }
                    });
                    // No only closes the dialog and leaves permissions unchanged.
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    MainActivity.this.permissionDialog.show();
                    return;
                }
                // Logged only once the permission gate has passed.
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Slideshow"));
                // Every entry sets AdHelper.sourceType before starting its screen; 0 here.
                AdHelper.sourceType = 0;
                // A new slideshow: an earlier "add photo" from the editor must not leave its mode.
                AppFlags.pickerMode = 0;
                MainActivity.this.startActivity(new Intent(MainActivity.this, ImagePickerActivity_mnp.class));
                ActivityTransitions.applyTransition(MainActivity.this);
            }
        });
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Logged before the permission gate, so the event is recorded even when the dialog
                // stops the navigation.
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("My creation"));
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PermissionUtils.countDeniedPermissions(storagePermissions, MainActivity.this) != 0)) {
                    MainActivity.this.permissionDialog = new AlertDialog.Builder(MainActivity.this).create();
                    MainActivity.this.permissionDialog.setTitle("Permission Required");
                    MainActivity.this.permissionDialog.setMessage("To access data required storage read ,write permission?");
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.checkStoragePermission();
                        }
                    });
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    MainActivity.this.permissionDialog.show();
                    return;
                }
                // The only entry that sets sourceType to 1; the other five set 0.
                AdHelper.sourceType = 1;
                MainActivity.this.startActivity(new Intent(MainActivity.this, ResultFragment_mnp.class));
            }
        });
        // Same permission gate as the other buttons, then opens the video-to-audio screen.
        this.videoConverterButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PermissionUtils.countDeniedPermissions(storagePermissions, MainActivity.this) != 0)) {
                    MainActivity.this.permissionDialog = new AlertDialog.Builder(MainActivity.this).create();
                    MainActivity.this.permissionDialog.setTitle("Permission Required");
                    MainActivity.this.permissionDialog.setMessage("To access data required storage read ,write permission?");
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.checkStoragePermission();
                        }
                    });
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    MainActivity.this.permissionDialog.show();
                    return;
                }
                AdHelper.sourceType = 0;
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Video converter"));
                MainActivity.this.startActivity(new Intent(MainActivity.this, VideoToAudioFragment.class));
            }
        });
        // Same permission gate, then opens the video cutter screen.
        this.videoTrimButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PermissionUtils.countDeniedPermissions(storagePermissions, MainActivity.this) != 0)) {
                    MainActivity.this.permissionDialog = new AlertDialog.Builder(MainActivity.this).create();
                    MainActivity.this.permissionDialog.setTitle("Permission Required");
                    MainActivity.this.permissionDialog.setMessage("To access data required storage read ,write permission?");
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.checkStoragePermission();
                        }
                    });
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    MainActivity.this.permissionDialog.show();
                    return;
                }
                AdHelper.sourceType = 0;
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Video Cutter"));
                MainActivity.this.startActivity(new Intent(MainActivity.this, VideoCutterFragment_mnp.class));
            }
        });
        // Bound to the iv_result view; it opens the settings screen and is gated by storage
        // permission like the others.
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PermissionUtils.countDeniedPermissions(storagePermissions, MainActivity.this) != 0)) {
                    MainActivity.this.permissionDialog = new AlertDialog.Builder(MainActivity.this).create();
                    MainActivity.this.permissionDialog.setTitle("Permission Required");
                    MainActivity.this.permissionDialog.setMessage("To access data required storage read ,write permission?");
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.checkStoragePermission();
                        }
                    });
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    MainActivity.this.permissionDialog.show();
                    return;
                }
                AdHelper.sourceType = 0;
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Setting"));
                MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity_mnp.class));
            }
        });
        // Same permission gate, then opens the audio cutter screen.
        this.audioCutterButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PermissionUtils.countDeniedPermissions(storagePermissions, MainActivity.this) != 0)) {
                    MainActivity.this.permissionDialog = new AlertDialog.Builder(MainActivity.this).create();
                    MainActivity.this.permissionDialog.setTitle("Permission Required");
                    MainActivity.this.permissionDialog.setMessage("To access data required storage read ,write permission?");
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.checkStoragePermission();
                        }
                    });
                    MainActivity.this.permissionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    MainActivity.this.permissionDialog.show();
                    return;
                }
                AdHelper.sourceType = 0;
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Audio Cutter"));
                MainActivity.this.startActivity(new Intent(MainActivity.this, AudioCutterFragment.class));
            }
        });
        // On each onCreate: creates the folders right away when permission is already held,
        // otherwise raises the system permission request.
        checkStoragePermission();
        // Must run before the product request and the ad loads, because the grid tiles and ad
        // media views take their sizes from AdHelper.screenWidth and screenHeight.
        loadScreenMetrics();
        messageHandler = new Handler(new Handler.Callback() {
            public final boolean handleMessage(Message message) {
                // A message whose what is 111 finishes this activity; any other message is
                // ignored. Returning false lets the Handler's own handleMessage see the message
                // too.
                if (message.what == 111) {
                    MainActivity.this.finish();
                }
                return false;
            }
        });
        // The singleton must be initialised before the grid adapter calls displayImage; it uses a
        // default configuration built from this context.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(new ImageLoaderConfiguration.Builder(this).build());
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.appicon)
                .showImageOnFail(R.drawable.appicon)
                .showImageOnLoading(R.drawable.appicon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Hidden here and not made visible again anywhere in this class.
        findViewById(R.id.more).setVisibility(View.GONE);
        // With no connected network no request is made, so the ad grid is never built.
        if (isNetworkAvailable()) {
            StringRequest productsRequest = new StringRequest(Request.Method.GET, productsUrl, new Response.Listener<String>() {
                public final void onResponse(String response) {
                    try {
                        // If the body is not JSON or has no "products" array, control jumps to the
                        // outer catch before the lists are cleared, so any entries from an earlier
                        // load stay in the static lists.
                        MainActivity.this.productsArray = new JSONObject(response).getJSONArray("products");
                        // Cleared before refilling so a second response does not append to the
                        // first one's entries.
                        MainActivity.this.typeOneAds.clear();
                        MainActivity.this.typeOneUids.clear();
                        MainActivity.this.typeTwoAds.clear();
                        MainActivity.this.typeTwoUids.clear();
                        MainActivity.this.sortedTypeTwoAds.clear();
                        MainActivity.this.topAds.clear();
                        for (int i = 0;i < MainActivity.this.productsArray.length(); i++) {
                            try {
                                // Each product is parsed in its own try, so one bad entry is
                                // skipped and the rest still load. The package name is the url's
                                // "id" parameter.
                                JSONObject obj = MainActivity.this.productsArray.getJSONObject(i);
                                // skip this app and apps that are already installed
                                if ((!obj.getString("url").contains(getPackageName()) && !isPackageInstalled(Uri.parse(obj.getString("url")).getQueryParameter("id")))){
                                    // All five fields are read before anything is stored, so a
                                    // product missing any of them throws JSONException and is
                                    // skipped whole.
                                    String uid = obj.getString("uid");
                                    String name = obj.getString("name");
                                    String url = obj.getString("url");
                                    String appName = obj.getString("appname");
                                    String iconType = obj.getString("icontype");
                                    HashMap<String, String> itemHashMap = new HashMap<String, String>();
                                    itemHashMap.put("uid", uid);
                                    itemHashMap.put("name", name);
                                    itemHashMap.put("url", url);
                                    itemHashMap.put("appname", appName);
                                    itemHashMap.put("icon", iconType);
                                    // icontype 1 goes to the top grid, any other number to the
                                    // type-two lists. A non-numeric icontype throws here, before
                                    // either add. Trace: icontype "1", uid "x" adds the map to
                                    // typeOneAds, then parseInt("x") throws, so the map never gets
                                    // a uid in typeOneUids and never reaches topAds.
                                    if (Integer.parseInt(iconType) == 1) {
                                        typeOneAds.add(itemHashMap);
                                        typeOneUids.add(Integer.parseInt(uid));
                                    } else {
                                        // For a non-1 icon type, a non-numeric uid throws here, so
                                        // the product is dropped before being added.
                                        if (Integer.parseInt(uid) == 100) {
                                            hasSpecialAd = true;
                                        }

                                        typeTwoAds.add(itemHashMap);
                                        typeTwoUids.add(Integer.parseInt(uid));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A failure in this ordering pass leaves topAds and sortedTypeTwoAds
                        // partly filled; the grid is still built from whatever reached topAds.
                        try {
                            // Sorting the uids and then scanning the maps for each uid orders the
                            // maps by uid. Example: response uids 7, 3, 5 give sorted 3, 5, 7, so
                            // topAds becomes the uid-3, uid-5, uid-7 maps. Two products sharing a
                            // uid each match both copies of that uid, so each appears twice.
                            Collections.sort(typeOneUids);
                            for (int uidIndex = 0; uidIndex < typeOneUids.size(); uidIndex++) {
                                for (int adIndex = 0; adIndex < typeOneAds.size(); adIndex++) {
                                    // The list element is an Integer unboxed against the int from
                                    // parseInt, so this compares values, not references.
                                    if (typeOneUids.get(uidIndex) == Integer.parseInt(typeOneAds.get(adIndex).get("uid"))) {
                                        topAds.add(typeOneAds.get(adIndex));
                                    }
                                }
                            }
                            Collections.sort(typeTwoUids);
                            for (int uidIndex = 0; uidIndex < typeTwoUids.size(); uidIndex++) {
                                for (int adIndex = 0; adIndex < typeTwoAds.size(); adIndex++) {
                                    if (typeTwoUids.get(uidIndex) == Integer.parseInt(typeTwoAds.get(adIndex).get("uid"))) {
                                        sortedTypeTwoAds.add(typeTwoAds.get(adIndex));
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }if (topAds.size() > 0) {
                        populateAdGrid();
                    }
                }

            }, new Response.ErrorListener() {
                // A network or server error is ignored: no retry, and no grid is shown.
                public final void onErrorResponse(VolleyError error){
                }
            });
            // A new request queue is created for this single request.
            Volley.newRequestQueue(this).add(productsRequest);
        }
        // Called before the native ad objects are built.
        AdHelper.initAds();
        // The Facebook placement id comes from string resources; the listener below decides which
        // network's ad ends up on screen.
        fbNativeAd = new NativeAd(MainActivity.this, MainActivity.this.getString(R.string.facebook_ad_native));
        fbNativeAd.setAdListener(new NativeAdListener() {
            public final void onMediaDownloaded(Ad ad) {
            }

            // When the Facebook ad fails, an AdMob unified native ad is requested instead and
            // shown in fl_adplaceholder rather than in the Facebook container.
            public final void onError(Ad ad, AdError adError) {
                // Metrics are read again before the ad view is sized from AdHelper.screenHeight.
                loadScreenMetrics();
                AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, MainActivity.this.getResources().getString(R.string.native_ad));
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The placeholder is made visible only once an AdMob ad has actually
                        // arrived.
                        FrameLayout adPlaceholder = (FrameLayout) MainActivity.this.findViewById(R.id.fl_adplaceholder);
                        adPlaceholder.setVisibility(View.VISIBLE);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) MainActivity.this.getLayoutInflater().inflate(R.layout.ad_admob_unified, null);
                        VideoController videoController = unifiedNativeAd.getVideoController();
                        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            public final void onVideoEnd() {
                                super.onVideoEnd();
                            }
                        });
                        // Both media and image views get height screenHeight * 100 / 1280 in
                        // integer pixels, e.g. a 1920 px tall screen gives 150 px and a 1280 px
                        // screen gives 100 px.
                        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media);
                        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
                        ((LinearLayout.LayoutParams) mediaView.getLayoutParams()).height = (AdHelper.screenHeight * 100 / 1280);
                        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).height = (AdHelper.screenHeight * 100 / 1280);
                        List images;
                        // A video ad is shown in the MediaView and the image view is hidden;
                        // otherwise the first image is shown and the MediaView is hidden.
                        if (videoController.hasVideoContent()) {
                            adView.setMediaView(mediaView);
                            imageView.setVisibility(View.GONE);
                            videoController.getAspectRatio();
                        } else {
                            adView.setImageView(imageView);
                            mediaView.setVisibility(View.GONE);
                            images = unifiedNativeAd.getImages();
                            // With no images the image view is kept but stays empty.
                            if (images.size() > 0) {
                                imageView.setImageDrawable(((com.google.android.gms.ads.formats.NativeAd.Image)images.get(0)).getDrawable());
                            }
                        }
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                        ((TextView)adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                        ((Button)adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                        // Icon and advertiser are optional in a unified ad, so their views are
                        // hidden when the ad has none.
                        if (unifiedNativeAd.getIcon() == null) {
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView)adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                            adView.getIconView().setVisibility(View.VISIBLE);
                        }
                        if (unifiedNativeAd.getAdvertiser() == null) {
                            adView.getAdvertiserView().setVisibility(View.GONE);
                        } else {
                            ((TextView)adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                            adView.getAdvertiserView().setVisibility(View.VISIBLE);
                        }
                        // The asset views are assigned before setNativeAd so the ad view knows
                        // which children hold the assets.
                        adView.setNativeAd(unifiedNativeAd);
                        // Any earlier ad view is removed first, so only one ad is in the
                        // placeholder.
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                });
                builder.withAdListener(new AdListener() {
                    public final void onAdFailedToLoad(int errorCode) {
                    }
                });
                // Video ads start muted.
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                builder.withNativeAdOptions(nativeAdOptions);
                builder.withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {

                            }
                        })
                        .build()
                        .loadAd(new AdRequest.Builder().build());
            }

            public final void onAdLoaded(Ad ad) {
                // If the loaded ad is not the one this activity requested, the AdMob unified ad
                // path is used exactly as in onError, and the Facebook ad is not rendered.
                if ((fbNativeAd == null) || (fbNativeAd != ad)) {
                    MainActivity.this.loadScreenMetrics();
                    AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, MainActivity.this.getResources().getString(R.string.native_ad));
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            FrameLayout adPlaceholder = (FrameLayout) MainActivity.this.findViewById(R.id.fl_adplaceholder);
                            adPlaceholder.setVisibility(View.VISIBLE);
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) MainActivity.this.getLayoutInflater().inflate(R.layout.ad_admob_unified, null);
                            VideoController videoController = unifiedNativeAd.getVideoController();
                            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                public final void onVideoEnd() {
                                    super.onVideoEnd();
                                }
                            });
                            com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media);
                            ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
                            ((LinearLayout.LayoutParams) mediaView.getLayoutParams()).height = (AdHelper.screenHeight * 100 / 1280);
                            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).height = (AdHelper.screenHeight * 100 / 1280);
                            List images;
                            if (videoController.hasVideoContent()) {
                                adView.setMediaView(mediaView);
                                imageView.setVisibility(View.GONE);
                                videoController.getAspectRatio();
                            } else {
                                adView.setImageView(imageView);
                                mediaView.setVisibility(View.GONE);
                                images = unifiedNativeAd.getImages();
                                if (images.size() > 0) {
                                    imageView.setImageDrawable(((com.google.android.gms.ads.formats.NativeAd.Image) images.get(0)).getDrawable());
                                }
                            }
                            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                            if (unifiedNativeAd.getIcon() == null) {
                                adView.getIconView().setVisibility(View.GONE);
                            } else {
                                ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                adView.getIconView().setVisibility(View.VISIBLE);
                            }
                            if (unifiedNativeAd.getAdvertiser() == null) {
                                adView.getAdvertiserView().setVisibility(View.GONE);
                            } else {
                                ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                                adView.getAdvertiserView().setVisibility(View.VISIBLE);
                            }
                            adView.setNativeAd(unifiedNativeAd);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adView);
                        }
                    });
                    builder.withAdListener(new AdListener() {
                        public final void onAdFailedToLoad(int errorCode) {
                        }
                    });
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(nativeAdOptions);
                    builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {

                                }
                            })
                            .build()
                            .loadAd(new AdRequest.Builder().build());
                    return;
                }
                // Clears any earlier view registration before this ad is bound to new views.
                MainActivity.this.fbNativeAd.unregisterView();
                MainActivity.this.fbAdContainer = ((NativeAdLayout) MainActivity.this.findViewById(R.id.native_ad_container));
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                // Inflated with attachToRoot false so the container's layout params are applied,
                // then added to the container explicitly.
                MainActivity.this.fbAdView = ((LinearLayout) inflater.inflate(R.layout.fb_native_ad_layout, MainActivity.this.fbAdContainer, false));
                MainActivity.this.fbAdContainer.addView(MainActivity.this.fbAdView);
                LinearLayout adChoicesContainer = (LinearLayout) MainActivity.this.findViewById(R.id.ad_choices_container);
                // The Facebook ad options view is placed first in ad_choices_container, after that
                // container's old children are removed.
                AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, MainActivity.this.fbNativeAd, MainActivity.this.fbAdContainer);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);
                AdIconView adIconView = (AdIconView) MainActivity.this.fbAdView.findViewById(R.id.native_ad_icon);
                TextView titleView = (TextView) MainActivity.this.fbAdView.findViewById(R.id.native_ad_title);
                // Sized below to screenHeight * 200 / 1280, twice the AdMob media height, e.g.
                // 1920 px tall gives 300 px.
                MediaView mediaView = (MediaView) MainActivity.this.fbAdView.findViewById(R.id.native_ad_media);
                TextView socialContextView = (TextView) MainActivity.this.fbAdView.findViewById(R.id.native_ad_social_context);
                TextView bodyView = (TextView) MainActivity.this.fbAdView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabelView = (TextView) MainActivity.this.fbAdView.findViewById(R.id.native_ad_sponsored_label);
                Button callToActionButton = (Button) MainActivity.this.fbAdView.findViewById(R.id.native_ad_call_to_action);
                ((LinearLayout.LayoutParams) mediaView.getLayoutParams()).height = (AdHelper.screenHeight * 200 / 1280);
                titleView.setText(MainActivity.this.fbNativeAd.getAdvertiserName());
                bodyView.setText(MainActivity.this.fbNativeAd.getAdBodyText());
                socialContextView.setText(MainActivity.this.fbNativeAd.getAdSocialContext());
                // Without a call to action, the button keeps its space in the layout but is not
                // shown.
                callToActionButton.setVisibility(MainActivity.this.fbNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                callToActionButton.setText(MainActivity.this.fbNativeAd.getAdCallToAction());
                sponsoredLabelView.setText(MainActivity.this.fbNativeAd.getSponsoredTranslation());
                // Only the call-to-action button is registered as clickable; the media and icon
                // views are passed separately.
                ArrayList clickableViews = new ArrayList();
                clickableViews.add(callToActionButton);
                // Binds the ad to its layout so the SDK can track it and handle clicks on the
                // registered views.
                MainActivity.this.fbNativeAd.registerViewForInteraction(MainActivity.this.fbAdView, mediaView, adIconView, clickableViews);
            }

            public final void onAdClicked(Ad ad) {
            }

            public final void onLoggingImpression(Ad ad) {
            }
        });
        // Starts the Facebook request; the listener above runs later, so the ad area stays empty
        // until a callback arrives.
        this.fbNativeAd.loadAd();
    }

    /**
     * The request result is not acted on here, so after a grant the folders are made only on a
     * later checkStoragePermission call, such as the next onCreate or the dialog's OK.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Creates the folders when permission is already held, or when the API level is below M, where
     * install-time grant applies; otherwise only raises the request.
     */
    public final void checkStoragePermission() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (PermissionUtils.countDeniedPermissions(storagePermissions, this) == 0)) {
            createAppFolders();
            return;
        }
        requestPermissions(storagePermissions, 1);
    }

    /**
     * mkdirs results are not checked; a folder that cannot be made shows up later as the
     * IOException caught in createTestFiles.
     */
    private static void createAppFolders() {
        File baseDir = new File(AppFlags.baseDir);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
            // The video and work folders are created only in the branch where the base folder was
            // missing; when the base folder already exists they are not checked.
            File videoDir = new File(AppFlags.videoDir);
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
            File workDir = new File(AppFlags.workDir);
            if (!workDir.exists()) {
                workDir.mkdirs();
            }
        }
        // Runs whether or not any folder was just made.
        createTestFiles();
    }

    private static void createTestFiles() {
        // The file name is appended directly, so the file lands inside the folder only when
        // videoDir ends with a separator.
        File firstTestFile = new File(AppFlags.videoDir + "test.mp4");
        File secondTestFile = new File(AppFlags.videoDir + "test1.mp4");
        // If either file is missing, both are opened for writing, which creates each one or
        // truncates it to zero length. Example: test.mp4 present with data and test1.mp4 missing
        // leaves both as empty files.
        if ((!firstTestFile.exists()) || (!secondTestFile.exists())) {
            try {
                new FileOutputStream(firstTestFile).close();
                new FileOutputStream(secondTestFile).close();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Stores the default display's pixel width and height as reported at call time, so the values
     * follow the current orientation.
     */
    final void loadScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AdHelper.screenWidth = metrics.widthPixels;
        AdHelper.screenHeight = metrics.heightPixels;
    }

    private boolean isNetworkAvailable() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active; null or not connected both count
        // as offline.
        return (networkInfo != null) && (networkInfo.isConnected());
    }

    /**
     * Rebuilds the three static lists from topAds, then attaches a fresh adapter, so a repeated
     * call replaces the old grid contents.
     */
    final void populateAdGrid() {
        appLabels.clear();
        appNames.clear();
        appUrls.clear();
        try {
            for (int i = 0; i < topAds.size(); i++) {
                appLabels.add(topAds.get(i).get("appname"));
                appNames.add(topAds.get(i).get("name"));
                appUrls.add(topAds.get(i).get("url"));
            }
            // Three tiles per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyler_grid_ads);
            recyclerView.setNestedScrollingEnabled(false);
            // Tiles have fixed sizes, so the RecyclerView does not re-measure itself when items
            // change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            // The adapter counts items from appNames and reads labels and urls from the parallel
            // lists by the same index.
            recyclerView.setAdapter(new GridAdAdapter(this, appNames));
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A name the system does not know throws NameNotFoundException and counts as not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        // Only whether getPackageInfo throws matters; the returned info and the GET_ACTIVITIES
        // details are ignored.
        PackageManager packageManager = this.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * When online, Back opens the ad screen and does not finish this activity; only when offline
     * does it ask about exiting.
     */
    public void onBackPressed() {
        if (isNetworkAvailable()) {
            startActivity(new Intent(this, AdScreen_mnp.class));
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(R.string.sure_exit);
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // finish is followed by killing the whole process, so every activity and all
                // static lists in it end too.
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        alertDialogBuilder.setPositiveButton(R.string.alert_yes_button, positiveButtonListener);
        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // cancel dismisses the dialog and keeps the user on this screen.
                dialog.cancel();
            }
        };
        alertDialogBuilder.setNegativeButton(R.string.alert_no_button, negativeButtonListener);
        DialogInterface.OnClickListener rateUsButtonListener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // Opens the store page for this app's own package name.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rateIntent);
            }
        };
        // Rate us is the neutral third button, alongside Yes and No.
        alertDialogBuilder.setNeutralButton(R.string.rateus, rateUsButtonListener);
        alertDialogBuilder.create().show();
    }

    /**
     * Binds one tile per product in topAds order; the item count comes from the list passed in,
     * while label, image and click url are read from the static lists by position.
     */
    public final class GridAdAdapter extends RecyclerView.Adapter {
        private Context context;
        ArrayList<String> items;

        public GridAdAdapter(Context context, ArrayList<String> items) {
            this.items = new ArrayList<>();
            this.context = context;
            this.items = items;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the tile's sizes come from the view holder rather than
            // the RecyclerView.
            return new GridAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_item_ads, null));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GridAdViewHolder tile = (GridAdViewHolder) holder;
            // appLabels holds each product's "appname", shown as the tile text.
            tile.appName.setText((MainActivity.appLabels.get(position)));
            try {
                // The icon url is imageBaseUrl followed by the product's "name" value; a failed
                // load shows the app icon through displayOptions.
                ImageLoader.getInstance().displayImage(MainActivity.imageBaseUrl + MainActivity.appNames.get(position), tile.icon, MainActivity.displayOptions, new SimpleImageLoadingListener() {
                });
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * Each holder sizes its card and icon from the screen width once, on creation, and opens the
     * product url on tap.
     */
    public final class GridAdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        TextView appName;
        ImageView icon;

        public GridAdViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.icon = ((ImageView) itemView.findViewById(R.id.android_gridview_image_ads));
            this.appName = ((TextView) itemView.findViewById(R.id.appname_gridview_ads));
            this.cardView = ((CardView) itemView.findViewById(R.id.card_view_ads_item));
            FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) this.cardView.getLayoutParams();
            // Card side is screenWidth / 3.5 truncated to int, e.g. 1080 px wide gives 308 px; the
            // icon below is screenWidth / 6, e.g. 180 px.
            cardParams.width = ((int) (AdHelper.screenWidth / 3.5D));
            cardParams.height = ((int) (AdHelper.screenWidth / 3.5D));
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) this.icon.getLayoutParams();
            iconParams.width = (AdHelper.screenWidth / 6);
            iconParams.height = (AdHelper.screenWidth / 6);
        }

        public final void onClick(View view) {
            // The adapter position indexes appUrls, which was filled in the same order as the
            // adapter's items.
            int position = getAdapterPosition();
            String url = MainActivity.appUrls.get(position);
            Uri uri = Uri.parse(String.valueOf(url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no activity can handle the intent with these flags, the catch below retries with
            // a plain VIEW intent that has no extra flags; a failure there is told to the user.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(url))));
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(MainActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
