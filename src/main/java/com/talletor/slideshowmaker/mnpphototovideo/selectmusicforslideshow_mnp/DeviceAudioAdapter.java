/*
 * Backs the searchable Device Audio list with two pairs of parallel lists: the full titles and
 * paths, and the ones now displayed. Rows, counts and item lookups read only the displayed pair.
 * AudioFilter builds a new displayed pair from the full lists, and the fragment reads
 * displayedPaths by row position to act on the tapped or played song. Each row's play button calls
 * DeviceAudioFragment.playSong with the displayed position.
 */
package com.talletor.slideshowmaker.mnpphototovideo.selectmusicforslideshow_mnp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;

import java.util.ArrayList;

public final class DeviceAudioAdapter extends BaseAdapter implements Filterable {
    private static LayoutInflater inflater;
    int icon = R.drawable.ic_audio;
    DeviceAudioFragment fragment;
    AudioFilter filter;
    /**
     * Titles and paths at the same index belong to the same song. This must hold for both pairs,
     * since the filter and the fragment index one list by a position taken from the other.
     */
    ArrayList<String> displayedTitles, allTitles, allPaths, displayedPaths;

    public DeviceAudioAdapter(DeviceAudioFragment deviceAudioFragment, Context context, ArrayList<String> savedTitles, ArrayList<String> savedPaths) {
        fragment = deviceAudioFragment;
        // Until the first filter runs, the displayed and full lists are the very lists the
        // fragment passed in, not copies.
        displayedTitles = savedTitles;
        allTitles = savedTitles;
        allPaths = savedPaths;
        displayedPaths = savedPaths;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return displayedTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return getDisplayedTitle(position);
    }

    private String getDisplayedTitle(int position) {
        return displayedTitles.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Gives the first index holding the same title, so equal titles share an id; displayed
        // titles [A, B, A] give id 0 for position 2.
        return displayedTitles.indexOf(getDisplayedTitle(position));
    }

    @Override
    public final Filter getFilter() {
        // Created on the first request and reused for every later query.
        if (filter == null) {
            filter = new AudioFilter();
        }
        return filter;
    }

    public final class ViewHolder {
        TextView resultText;
        ImageView resultImage;
        ImageView playPauseButton;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.default_audio_row, null);
            holder = new ViewHolder();
            holder.resultText = view.findViewById(R.id.result_text);
            holder.resultImage = view.findViewById(R.id.result_image);
            holder.playPauseButton = view.findViewById(R.id.iv_play_pause);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.resultText.setText(displayedTitles.get(position));
        holder.resultImage.setImageResource(icon);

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

    final class AudioFilter extends Filter {
        private AudioFilter() {
        }

        @Override
        public final FilterResults performFiltering(CharSequence query) {
            FilterResults filterResults = new FilterResults();
            // Matching is a case-insensitive substring test over the full list. The query "lo"
            // keeps "Hello" because "HELLO" contains "LO". Each path is added together with its
            // title so the pair stays aligned.
            if (query != null && query.length() > 0) {
                ArrayList<String> titles = new ArrayList<>();
                int i;
                String upperTitle;
                ArrayList<String> paths = new ArrayList<>();
                for (i = 0; i < allTitles.size(); i++) {
                    upperTitle = allTitles.get(i).toUpperCase();
                    if (upperTitle.contains(query.toString().toUpperCase())) {
                        titles.add(allTitles.get(i));
                        paths.add(allPaths.get(i));
                    }
                }
                filterResults.count = titles.size();
                // Both lists travel in one array, titles first and paths second, which is the
                // order publishResults reads them in.
                filterResults.values = new ArrayList[]{titles, paths};
            } else {
                filterResults.count = allTitles.size();
                filterResults.values = new ArrayList[]{allTitles, allPaths};
            }
            return filterResults;
        }

        @Override
        public final void publishResults(CharSequence query, FilterResults filterResults) {
            // values holds the titles and paths together, either new filtered lists or the
            // allTitles and allPaths instances themselves; both are swapped here, on the UI thread.
            displayedTitles = ((ArrayList[]) filterResults.values)[0];
            displayedPaths = ((ArrayList[]) filterResults.values)[1];
            notifyDataSetChanged();
        }
    }
}
