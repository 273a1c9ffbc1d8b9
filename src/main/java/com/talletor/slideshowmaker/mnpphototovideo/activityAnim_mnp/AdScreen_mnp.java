/*
 * Shows a full-screen prompt with yes and no buttons and, when a network is connected, a
 * three-column grid of app tiles built from static lists in MainActivity. Yes, or back pressed
 * twice within two seconds, sends message 111 to MainActivity's static handler and finishes if
 * that handler exists; no just finishes. Each tile's position picks its label, icon name and link
 * from three parallel lists, and tile sizes come from the screen width that onCreate stores in
 * AdHelper before the grid is built.
 */
package com.talletor.slideshowmaker.mnpphototovideo.activityAnim_mnp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talletor.slideshowmaker.mnpphototovideo.AdHelper;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.MainActivity;

import java.util.ArrayList;
import java.util.Random;

public class AdScreen_mnp extends Activity implements OnClickListener {

    TextView yesButton, noButton;
    CardView adCard;
    /**
     * Set by the first back press and cleared by a posted task two seconds later; a press while it
     * is set exits the screen.
     */
    boolean backPressedOnce = false;

    String categoryKey = "category";
    String categoryIdKey = "categoryid";
    int maxItems = 11;


    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            notifyMainAndFinish();
            // Runs even when notifyMainAndFinish did nothing because the handler is null, so the
            // second press always closes the screen.
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Created on the main thread, so it posts to the main looper; presses more than 2000 ms
        // apart each only show the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                AdScreen_mnp.this.backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Hands control back to MainActivity with what = 111 and closes this screen; when
     * messageHandler is null it neither sends nor finishes, so the yes button then does nothing.
     */
    private void notifyMainAndFinish() {
        if (MainActivity.messageHandler != null) {
            Message msg = new Message();
            msg.what = 111;
            MainActivity.messageHandler.sendMessage(msg);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.adscreen);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AdHelper.screenWidth = dm.widthPixels;
        AdHelper.screenHeight = dm.heightPixels;
        yesButton = (TextView) findViewById(R.id.yes);
        noButton = (TextView) findViewById(R.id.no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        adCard = (CardView) findViewById(R.id.card_view_ads_item_trending);

        Random rand = new Random();
        // nextInt(2) returns 0 or 1, so the interstitial is requested on about half of the times
        // this screen is created.
        int randomBanner = rand.nextInt(2);
        if (randomBanner == 1) {
            AdHelper.showInterstitial();
        }
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = false;
        // With no active network, getActiveNetworkInfo returns null and the grid is not built. Any
        // connected network passes this check.
        if (networkInfo != null) {
            isConnected = networkInfo.isConnected();
        }
        if (isConnected) {
            // set up the RecyclerView
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyler_grid_ads);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            // The count comes from appNames, but binding also reads appLabels and clicks read
            // appUrls at the same position, so those lists must be at least as long as appNames.
            recyclerView.setAdapter(new AdGridAdapter(AdScreen_mnp.this, MainActivity.appNames));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == yesButton) {
            notifyMainAndFinish();
        }
        if (v == noButton) {
            finish();
        }
    }

    /**
     * One grid tile; the whole item view listens for taps, and the constructor fixes card and icon
     * sizes from the stored screen width.
     */
    public final class AdGridHolder extends ViewHolder implements OnClickListener {
        ImageView image;
        TextView appName;
        CardView card;

        public AdGridHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.android_gridview_image_ads);
            appName = (TextView) itemView.findViewById(R.id.appname_gridview_ads);
            card = (CardView) itemView.findViewById(R.id.card_view_ads_item);

            FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) card.getLayoutParams();
            // On a 1080-pixel-wide screen the card is (int)(1080 / 3.5) = 308 wide and 1080 / 4 =
            // 270 high, and the icon is 1080 / 6 = 180 square.
            cardParams.width = (int) (AdHelper.screenWidth / 3.5);
            cardParams.height = AdHelper.screenWidth / 4;

            ViewGroup.LayoutParams iconParams = image
                    .getLayoutParams();
            iconParams.width = AdHelper.screenWidth / 6;
            iconParams.height = AdHelper.screenWidth / 6;
        }

        @Override
        public final void onClick(View v) {
            int currentPosition = getAdapterPosition();
            String internetUrl = MainActivity.appUrls.get(currentPosition);
            Uri uri = Uri.parse(String.valueOf(internetUrl));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The link opens as a new document in its own task and is dropped from history once
            // the user leaves it.
            goToMarket
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // If nothing handles the flagged intent, the same link is retried once without the
                // flags; when nothing handles that either, the user is told so.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.valueOf(internetUrl))));
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(AdScreen_mnp.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds tiles for the grid; only the count comes from items, while labels and icon names are
     * read from MainActivity's static lists.
     */
    public final class AdGridAdapter extends RecyclerView.Adapter {
        private Context context;
        ArrayList<String> items = new ArrayList<String>();

        public AdGridAdapter(Context context, ArrayList<String> items) {
            super();
            this.context = context;
            this.items = items;
        }


        @Override
        public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root's layout_ attributes are not applied and the
            // RecyclerView gives it default layout params.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.gridview_item_ads, null);
            return new AdGridHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(ViewHolder holder, final int position) {
            final AdGridHolder tile = (AdGridHolder) holder;
            tile.appName.setText(MainActivity.appLabels
                    .get(position));
            try {
                // The icon URL is imageBaseUrl plus the app name at this position; an exception
                // while starting the load is printed instead of stopping the bind.
                ImageLoader.getInstance().displayImage(
                        MainActivity.imageBaseUrl
                                + MainActivity.appNames.get(position),
                        tile.image,
                        MainActivity.displayOptions, new SimpleImageLoadingListener() {
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public final int getItemCount() {
            return items.size();

        }
    }

}
