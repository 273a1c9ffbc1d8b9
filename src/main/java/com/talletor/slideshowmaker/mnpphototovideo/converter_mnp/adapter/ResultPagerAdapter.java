/*
 * Supplies a fixed set of four pages to a fragment pager, mapping each position to a newly created
 * fragment and to a title string. getItem, getPageTitle and getCount are kept in step by position,
 * so adding, removing or moving a page means changing all three together.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.videolist.VideoListFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.AudioResultFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.ExtractedAudioResultFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.VideoResultFragment;

public final class ResultPagerAdapter extends FragmentPagerAdapter {
    Context context;

    public ResultPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new VideoListFragment();
            case 1:
                return new AudioResultFragment();
            case 2:
                return new VideoResultFragment();
            case 3:
                return new ExtractedAudioResultFragment();
            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        // Has to match the cases in getItem and getPageTitle, since the pager only requests
        // positions below this count.
        return 4;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Titles are read from string resources through the stored context; any position without a
        // case falls back to the base class title.
        switch (position) {
            case 0:
                return this.context.getString(R.string.my_slideshow);
            case 1:
                return this.context.getString(R.string.audio_cutter);
            case 2:
                return this.context.getString(R.string.video_cutter);
            case 3:
                return this.context.getString(R.string.video_to_audio);
            default:
                return super.getPageTitle(position);
        }
    }
}
