/*
 * Puts a text control at index 0, in front of the MenuView track list. The control opens the music
 * screen by class name with startActivityForResult on the activity given to setItemList. Taps on a
 * listed track go to the MusicCallback instead. setItemList must run first: until then activity is
 * null and a tap on the control is ignored.
 */
package com.talletor.slideshowmaker.mnpphototovideo.widget_mnp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;

import java.util.List;

/**
 * The editor's music menu: a row of tracks, and in front of it a control that opens the music
 * screen for request 1 on the given activity, whose result comes back to its onActivityResult.
 */
public class MovieMusicView extends MenuView<MusicItem> {
    public interface MusicCallback {
        void onMusicSelected(MusicItem item);
    }

    /**
     * The request code that the activity's onActivityResult must match to receive the chosen
     * music.
     */
    public static final int REQUEST_MUSIC = 1;
    private MusicCallback callback;
    private Activity activity;

    public MovieMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView choose = new TextView(context);
        choose.setId(R.id.movie_music_choose);
        choose.setText(R.string.editor_custom_music);
        choose.setTextColor(getResources().getColor(R.color.white));
        choose.setGravity(Gravity.CENTER);
        // The padding is in pixels, not dp, so its size on screen varies with screen density.
        choose.setPadding(24, 0, 24, 0);
        choose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // The target screen is named by a class-name string, so renaming or moving
                    // that screen means updating this string.
                    activity.startActivityForResult(new Intent().setClassName(activity,
                            "com.talletor.slideshowmaker.mnpphototovideo.selectmusicforslideshow_mnp.MusicSelectActivity"),
                            REQUEST_MUSIC);
                }
            }
        });
        // Index 0 places the control before the list that MenuView added. WRAP_CONTENT lets the
        // weighted list take the rest of the width.
        addView(choose, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setItemList(List<MusicItem> items, Activity activity) {
        // Stored before setItems, so any tap on the control after this call has an activity to
        // start from.
        this.activity = activity;
        setItems(items);
    }

    public void setMusicCallback(MusicCallback callback) {
        this.callback = callback;
    }

    @Override
    int iconOf(MusicItem item) {
        return item.icon;
    }

    @Override
    String nameOf(MusicItem item) {
        return item.name;
    }

    @Override
    void onPicked(MusicItem item) {
        if (callback != null) callback.onMusicSelected(item);
    }
}
