/*
 * Lists extracted audio names as strings, each row with a fixed audio icon and a "more" button.
 * The button opens the menu_result_ex_audio popup, whose choices go to a ResultAudioMenuListener
 * built from the owning fragment and the row position. The list is the caller's ArrayList held by
 * reference, so getCount reflects changes to it once the list view redraws.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.ExtractedAudioResultFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.ResultAudioMenuListener;

import java.util.ArrayList;

public final class ResultAudioAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every instance. Each constructor overwrites it with an inflater
     * from the context it is given.
     */
    private static LayoutInflater inflater;
    /**
     * The Items.
     */
    ArrayList<String> items;
    /**
     * The Owner.
     */
    ExtractedAudioResultFragment owner;

    /**
     * The Icon.
     */
    int icon = R.drawable.ic_audio;

    /**
     * Instantiates a new Result audio adapter.
     */
    public ResultAudioAdapter(ExtractedAudioResultFragment owner, Context context, ArrayList<String> objects) {
        this.owner = owner;
        // Stored by reference, not copied. A null list makes getCount throw.
        items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the name; the name is read with items.get.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ResultAudioViewHolder holder;
        if (convertView == null) {
            // A null root means result_row's root layout params are not applied.
            convertView = inflater.inflate(R.layout.result_row, null);

            holder = new ResultAudioViewHolder();

            holder.textView = (TextView) convertView.findViewById(R.id.result_text);

            holder.iconView = (ImageView) convertView.findViewById(R.id.result_image);

            holder.moreView = (ImageView) convertView.findViewById(R.id.result_more_options);

            // The tag lets later reuse of this row skip the three findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ResultAudioViewHolder) convertView.getTag();
        }

        holder.textView.setText(items.get(position));

        holder.iconView.setImageResource(icon);

        // The listener is replaced on every bind, so a recycled row's button uses the row's
        // current position rather than the one it had when first built.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no owner, taps on the button do nothing.
                if (owner != null) {
                    // The popup is anchored to the tapped icon and built with the fragment's
                    // activity as context.
                    PopupMenu menu = new PopupMenu(owner.getActivity(), view);
                    menu.getMenuInflater().inflate(R.menu.menu_result_ex_audio, menu.getMenu());
                    // The listener receives the adapter position, so it acts on items at that same
                    // index.
                    menu.setOnMenuItemClickListener(new ResultAudioMenuListener(owner, position));
                    menu.show();
                }
            }
        });

        return convertView;
    }

    /**
     * The type Result audio view holder.
     */
    public final class ResultAudioViewHolder {
        /**
         * The Text view.
         */
        TextView textView;

        /**
         * The Icon view.
         */
        ImageView iconView;
        /**
         * The More view.
         */
        ImageView moreView;
    }
}
