/*
 * Lets the user review picked images in a three-column grid, reorder them by dragging, edit any
 * one of them, and then pass the ordered list on. The list arrives as Image parcelables under
 * "IMAGE"; an ItemTouchHelper built on the adapter handles dragging, and each drag start points
 * the activity's list at the adapter's list. Editing is a round trip: the image is decoded, saved
 * as a new media store entry, and sent to the image editor with request code 70. The edited result
 * is saved again, and its file path is written into the Image at the remembered position. At
 * creation a native ad is also loaded into a placeholder view.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talletor.slideshowmaker.mnpphototovideo.AdHelper;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.Videoeditoractivity_mnp;
import com.talletor.slideshowmaker.mnpphototovideo.imgedit_mnp.ImageEditActivity;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.EditImageAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helpers.DragHelper;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helpers.ItemTouchCallback;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.ActivityTransitions;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen where the picked images are shown in a three-column grid, reordered by drag, and sent one
 * at a time to the image editor. The Next action then either opens the video editor or hands the
 * list back to the caller, depending on AppFlags.pickerMode.
 */
public class SwapAndEditActivity_mnp extends AppCompatActivity implements View.OnClickListener, EditImageAdapter.EditImageListener, DragHelper {

    private ImageView backIcon;
    private TextView nextText, titleText;
    /**
     * The Image list shown in the grid and read by Next; after a drag starts it is the same
     * reference as the adapter's list.
     */
    private ArrayList<Image> selectedImages;
    /**
     * Rebuilt from scratch on every Next tap, so it always follows the grid's current order.
     */
    private ArrayList<String> imagePaths;
    public static int selectionMode = 1;
    private EditImageAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView recyclerView;


    /**
     * Index of the image sent to the editor, read back in onActivityResult to know which Image
     * gets the edited path.
     */
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_and_edit);

        backIcon = findViewById(R.id.iv_back);
        nextText = findViewById(R.id.tv_next);
        titleText = findViewById(R.id.titleappbar);

        // The caller must put the Image list in the extras under "IMAGE".
        selectedImages = getIntent().getExtras().getParcelableArrayList("IMAGE");

        recyclerView = findViewById(R.id.rv_image);
        recyclerView.hasFixedSize();
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        // The activity is passed several times, so the adapter can reach it as a context, an
        // EditImageListener and a DragHelper.
        adapter = new EditImageAdapter(this,this,selectedImages,this);

        recyclerView.setAdapter(adapter);

        // Drag gestures are driven by an ItemTouchCallback wrapping the adapter, so moves act on
        // the adapter's list.
        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


        backIcon.setOnClickListener(this);
        nextText.setOnClickListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size is kept in AdHelper's static fields; the ad callback below reads
        // screenHeight from there when sizing the media views.
        AdHelper.screenWidth = displayMetrics.widthPixels;
        AdHelper.screenHeight = displayMetrics.heightPixels;

        // The native ad unit id comes from the native_ad string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad));
        builder.forUnifiedNativeAd(

                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // The placeholder is made visible only here, once an ad has loaded; a
                        // failed load leaves it as the layout set it.
                        FrameLayout frameLayout =
                                findViewById(R.id.fl_adplaceholder);
                        frameLayout.setVisibility(View.VISIBLE);
                        UnifiedNativeAdView unifiedNativeAdView =
                                (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_admob_unified, null);


                        VideoController videoController = unifiedNativeAd.getVideoController();

                        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public final void onVideoEnd() {
                                super.onVideoEnd();
                            }
                        });


                        com.google.android.gms.ads.formats.MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);

                        ImageView mainImageView = unifiedNativeAdView.findViewById(R.id.ad_image);
                        int screenHeight = AdHelper.screenHeight;
                        ((LinearLayout.LayoutParams)mediaView.getLayoutParams()).height = ((screenHeight - (0)) * 0) / 1280;
                        ((LinearLayout.LayoutParams)mainImageView.getLayoutParams()).height = ((screenHeight - (0)) * 0) / 1280;

                        // Apply the image and media to the ad view.

                        if (videoController.hasVideoContent()) {
                            unifiedNativeAdView.setMediaView(mediaView);
                            mainImageView.setVisibility(View.GONE);
                            videoController.getAspectRatio();
                        } else {
                            unifiedNativeAdView.setImageView(mainImageView);
                            mediaView.setVisibility(View.GONE);

                            List<NativeAd.Image> images = unifiedNativeAd.getImages();
                            if (images.size() > 0) {
                                mainImageView.setImageDrawable(images.get(0).getDrawable());
                            }
                        }

                        // Get the other view and assign the correct assets to it.
                        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
                        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
                        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
                        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));

                        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                        ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

                        // Icon and advertiser are optional assets, so each view is hidden when its
                        // asset is null and shown again when present.
                        if (unifiedNativeAd.getIcon() == null)
                            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
                        else {
                            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(
                                    unifiedNativeAd.getIcon().getDrawable());
                            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
                        }

                        if (unifiedNativeAd.getAdvertiser() == null)
                            unifiedNativeAdView.getAdvertiserView().setVisibility(View.GONE);
                        else {
                            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
                        }

                        // Register the native ad with the populated ad view.
                        unifiedNativeAdView.setNativeAd(unifiedNativeAd);

                        // Ensure that the parent view does not already contain an ad view.
                        frameLayout.removeAllViews();

                        // Place the AdView into the parent.
                        frameLayout.addView(unifiedNativeAdView);
                    }
                });

        builder.withAdListener(new AdListener()
        {

            @Override
            public final void onAdFailedToLoad(int i) {
            }

        });
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(nativeAdOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public final void onAdClicked() {
                super.onAdClicked();


            }
        }).build();

        // The load starts once, in onCreate; the loaded callback above fills the placeholder when
        // it arrives.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the touched row to the ItemTouchHelper so the drag begins. The list is then
        // re-read from the adapter so later reads see its reordering.
        itemTouchHelper.startDrag(viewHolder);
        selectedImages = adapter.images;
    }

    @Override
    public final void onEdit(int position) {

        // Stored paths are plain file paths, so a file Uri is built; loadBitmap opens it through
        // the content resolver.
        Uri imageUri = Uri.fromFile(new File(selectedImages.get(position).path));
        currentPosition = position;



        try {

            Bitmap bitmap = loadBitmap(imageUri);
            // The editor gets a fresh media store copy rather than the original file, so the
            // picked file is not handed to it directly.
            Uri copyUri = saveBitmapToUri(this, bitmap);


            Intent editIntent = new Intent(this, ImageEditActivity.class);
            editIntent.putExtra("ImageUri", copyUri);
            // Request code 70 is what onActivityResult checks to recognise the editor's reply.
            startActivityForResult(editIntent, 70);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful reply from the image editor is handled; a cancelled edit leaves the
        // Image unchanged.
        if (requestCode == 70 && resultCode == RESULT_OK) {


                // The editor returns its image as a Uri string under "Uri".
                String stringUri = data.getStringExtra("Uri");

                try {

                    Bitmap bitmap = loadBitmap(Uri.parse(stringUri));
                    // The edited bitmap is saved as another media store entry, and that entry's
                    // file path replaces the old one.
                    Uri editedUri = saveBitmapToUri(this, bitmap);



                    selectedImages.get(currentPosition).path = getRealPathFromUri(this, editedUri);
                    // Redraws the whole grid so the edited image's cell shows the new file.
                    adapter.notifyDataSetChanged();

                } catch (IOException e) {
                    // On failure the Image keeps its old path and the user sees no message.
                    e.printStackTrace();
                }


        }
    }

    /**
     * Each call adds a new media store entry titled "Title" and returns the Uri string that
     * insertImage gives back, parsed as a Uri; a failed insert throws an IOException.
     */
    private static Uri saveBitmapToUri(Context context, Bitmap bitmap) throws IOException {
        // Compress the bitmap to JPEG (the output is not used further).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // Insert the bitmap into the media store and return its URI.
        String path = MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                bitmap, "Title",
                null);
        if (path == null) {
            throw new IOException("media store insert failed");
        }
        return Uri.parse(path);
    }

    /**
     * Decodes the whole image at full size from a read-only descriptor. A missing file throws
     * FileNotFoundException, which callers catch as IOException. Undecodable data makes
     * decodeFileDescriptor return null.
     */
    private Bitmap loadBitmap(Uri imageUri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(imageUri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        // The descriptor is only needed while decoding, so it is closed before the bitmap is
        // returned.
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Turns a media store content Uri into a file path by reading the DATA column of the first row
     * the query returns.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:

                // SNOW_DENSITY in the DURATION_SAVE preferences is set back to 0 when a new editor
                // opens; an editor that gets the list back keeps its duration.
                if (AppFlags.pickerMode == 0) {
                    SharedPreferences.Editor editor = getSharedPreferences("DURATION_SAVE", MODE_PRIVATE).edit();
                    editor.putInt("SNOW_DENSITY", 0);
                    // commit writes synchronously, so the reset is stored before the video editor
                    // starts.
                    editor.commit();
                }

                imagePaths = new ArrayList<>();
                // Paths are copied in list order, so the order the user dragged into is the order
                // passed on, e.g. images A,B,C dragged to C,A,B give paths [C,A,B].
                for (int i = 0; i < selectedImages.size(); i++) {
                    imagePaths.add(selectedImages.get(i).path);
                }

                // An empty selection shows the nullimg message and neither opens the editor nor
                // finishes.
                if (imagePaths.size() == 0)
                    Toast.makeText(this,getResources().getString(R.string.nullimg), Toast.LENGTH_SHORT).show();
                else
                {
                    // pickerMode 0 opens the video editor with both the path list and the Image
                    // list. Modes 1 and 2 return the same two extras to the caller as the result
                    // instead.
                    if(AppFlags.pickerMode == 0) {



                    Intent intent = new Intent(this, Videoeditoractivity_mnp.class);
                    intent.putExtra("IMAGE_ARR", imagePaths);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("IMAGE", selectedImages);
                    // Both extras travel together: "IMAGE_ARR" holds the path strings and "IMAGE"
                    // holds the Image parcelables in the same order.
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The video editor is started without finishing this screen, so going back
                    // from it returns here.
                    ActivityTransitions.openTransition(this);

                    }

                    // Modes 1 and 2 reset pickerMode to 0 before finishing, so later launches
                    // default to opening the video editor. Mode 0 leaves the flag as it is.
                    if(AppFlags.pickerMode==1){
                        AppFlags.pickerMode = 0;

                        Intent returnIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("IMAGE",selectedImages);
                        returnIntent.putExtra("IMAGE_ARR", imagePaths);
                        returnIntent.putExtras(bundle);
                        setResult(RESULT_OK,returnIntent);
                        // Finishing after setResult hands the ordered list to the activity that
                        // started this one.
                        finish();
                    }

                    if(AppFlags.pickerMode==2){
                        AppFlags.pickerMode = 0;

                        Intent returnIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("IMAGE",selectedImages);
                        returnIntent.putExtra("IMAGE_ARR", imagePaths);
                        returnIntent.putExtras(bundle);
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }
                }

                break;

            case R.id.iv_back:
                // Back finishes first and then plays the closing transition, matching
                // onBackPressed.
                finish();
                ActivityTransitions.closeTransition(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, and the closing transition is applied
        // after it.
        super.onBackPressed();
        ActivityTransitions.closeTransition(this);
    }

}
