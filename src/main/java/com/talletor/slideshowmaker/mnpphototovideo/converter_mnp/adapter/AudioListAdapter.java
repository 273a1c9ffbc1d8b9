/*
 * Backs the track list with two index-aligned lists, titles and paths, each held as a full copy
 * and a filtered copy. The constructor points both copies at the activity's lists. AudioListFilter
 * builds new matched lists from the full ones, and publishResults swaps in the filtered pair.
 * getView binds a title and a popup button whose listener carries the row position back to
 * AudioCutterFragment through AudioMenuItemListener, where it is read against filteredPaths.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.PopupMenu;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.AudioCutterFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.AudioMenuItemListener;

import java.util.ArrayList;

public final class AudioListAdapter extends BaseAdapter implements Filterable {

    /**
     * Static, so every adapter shares it; each constructor replaces it with one from the latest
     * context.
     */
    private static LayoutInflater inflater;
    AudioCutterFragment fragment;
    int iconResId = R.drawable.ic_audio;
    /**
     * The full lists are not modified by this adapter, and filtering always starts from them, so
     * clearing the query brings back every track.
     */
    ArrayList<String> allPaths;
    ArrayList<String> allTitles;
    AudioListFilter filter;
    /**
     * The lists behind the rows on screen; they start as the same objects as the full lists and
     * are only replaced, never edited, by publishResults.
     */
    public ArrayList<String> filteredPaths;
    public ArrayList<String> titles;

    final class AudioListFilter extends Filter {

        public final FilterResults performFiltering(CharSequence query) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query hands back the full lists themselves, not copies.
            if (query == null || query.length() <= 0) {
                filterResults.count = AudioListAdapter.this.allTitles.size();
                filterResults.values = new ArrayList[]{AudioListAdapter.this.allTitles, AudioListAdapter.this.allPaths};
            } else {
                ArrayList<String> matchedTitles = new ArrayList<>();
                ArrayList<String> matchedPaths = new ArrayList<>();
                for (int i = 0; i < AudioListAdapter.this.allTitles.size(); i++) {
                    // Case-insensitive substring match made by upper-casing both sides: the query
                    // "lo" matches "Hello" because "HELLO" contains "LO". Titles and paths are
                    // added together, so each matched pair keeps the same index.
                    if (AudioListAdapter.this.allTitles.get(i).toUpperCase().contains(query.toString().toUpperCase())) {
                        matchedTitles.add(AudioListAdapter.this.allTitles.get(i));
                        matchedPaths.add(AudioListAdapter.this.allPaths.get(i));
                    }
                }
                filterResults.count = matchedTitles.size();
                // Titles and paths travel together, so publishResults swaps both at once on the UI
                // thread.
                filterResults.values = new ArrayList[]{matchedTitles, matchedPaths};
            }
            return filterResults;
        }

        public final void publishResults(CharSequence query, FilterResults filterResults) {
            // Runs on the UI thread, so replacing both lists and then notifying keeps getCount and
            // getView in step.
            ArrayList<String>[] lists = (ArrayList<String>[]) filterResults.values;
            AudioListAdapter.this.titles = lists[0];
            AudioListAdapter.this.filteredPaths = lists[1];
            AudioListAdapter.this.notifyDataSetChanged();
        }
    }

    public final class ViewHolder {
        ImageView thumbnail;
        ImageView moreButton;
        TextView titleText;

        public ViewHolder() {
        }
    }

    public AudioListAdapter(AudioCutterFragment fragment, Context context, ArrayList<String> titles, ArrayList<String> paths) {
        this.fragment = fragment;
        this.titles = titles;
        this.allTitles = titles;
        this.allPaths = paths;
        this.filteredPaths = paths;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final int getCount() {
        return this.titles.size();
    }

    public final Object getItem(int position) {
        return getTitleAt(position);
    }

    private String getTitleAt(int position) {
        return this.titles.get(position);
    }

    public final long getItemId(int position) {
        // Returns the index of the first row with this title in the current list, so duplicate
        // titles share an id: for titles [A, B, A], position 2 gives id 0.
        return this.titles.indexOf(getTitleAt(position));
    }

    public final Filter getFilter() {
        if (this.filter == null) {
            this.filter = new AudioListFilter();
        }
        return this.filter;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        // Reuses the holder of a recycled row when one is given, and inflates and tags a new row
        // only when convertView is null.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.result_row, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) rowView.findViewById(R.id.result_text);
            viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.result_image);
            viewHolder.moreButton = (ImageView) rowView.findViewById(R.id.result_more_options);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }
        viewHolder.titleText.setText(this.titles.get(position));
        viewHolder.thumbnail.setImageResource(this.iconResId);

        // The listener is replaced on every bind, so a recycled row's button reports this position
        // and not the one the row was first built for.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (fragment != null) {
                    // The popup is anchored to the tapped button and offers the menu_cut_audio
                    // items, which handleMenuItem then handles by item id.
                    PopupMenu popupMenu = new PopupMenu(fragment, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_cut_audio, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new AudioMenuItemListener(fragment, position));
                    popupMenu.show();
                }
            }
        });
        return rowView;
    }
}
