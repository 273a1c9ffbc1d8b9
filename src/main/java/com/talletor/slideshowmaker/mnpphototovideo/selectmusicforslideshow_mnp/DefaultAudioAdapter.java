/*
 * Feeds the Default Audio list. Each row shows one title from the list it was given, a fixed audio
 * icon and a play button that calls DefaultAudioFragment.playSong with the row position. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.talletor.slideshowmaker.mnpphototovideo.selectmusicforslideshow_mnp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;

import java.util.ArrayList;

public final class DefaultAudioAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares one inflater, and each new adapter replaces it with one
     * from the context it was built with.
     */
    private static LayoutInflater inflater;
    int icon = R.drawable.ic_audio;
    DefaultAudioFragment fragment;
    ArrayList<String> titles;

    public DefaultAudioAdapter(DefaultAudioFragment defaultAudioFragment, Context applicationContext, ArrayList<String> titles) {
        fragment = defaultAudioFragment;
        this.titles = titles;
        inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return titles.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns the position itself, boxed, rather than the title at that position.
        return i;
    }
    public final class ViewHolder {
        TextView resultText;
        ImageView resultImage;
        ImageView playPauseButton;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means no recycled row is available, so a row is inflated and its child views
        // are looked up once; recycled rows reuse the holder stored in their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.default_audio_row, null);
            holder = new ViewHolder();
            holder.resultText = view.findViewById(R.id.result_text);
            holder.resultImage = view.findViewById(R.id.result_image);
            holder.playPauseButton = view.findViewById(R.id.iv_play_pause);
            view.setTag(holder);
        } else {
            holder =(ViewHolder) view.getTag();
        }

        holder.resultText.setText(titles.get(position));
        holder.resultImage.setImageResource(icon);

        // The listener is replaced on each bind, so a recycled row plays the position it now
        // shows, not the one it was first built for.
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment != null) {
                    fragment.playSong(position);
                }
            }
        });

        return view;
    }
}
