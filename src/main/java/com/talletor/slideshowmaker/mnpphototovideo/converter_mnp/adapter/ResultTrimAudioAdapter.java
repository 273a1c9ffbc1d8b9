/*
 * Lists trimmed audio names as strings, each row with a fixed audio icon and a "more" button. The
 * button opens the menu_result_trim_audio popup, and a MenuClickListener built from the
 * AudioResultFragment owner and the row position handles the chosen item. The caller's ArrayList
 * is kept by reference, so additions or removals made through it show after the list redraws.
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
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.AudioResultFragment;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.result.MenuClickListener;

import java.util.ArrayList;

public final class ResultTrimAudioAdapter extends BaseAdapter {
    /**
     * Shared by every instance through the static field. The last constructor call decides which
     * context's inflater is used.
     */
    private static LayoutInflater inflater;
    /**
     * The Items.
     */
    ArrayList<String> items;
    /**
     * The Owner.
     */
    AudioResultFragment owner;

    /**
     * The Icon.
     */
    int icon = R.drawable.ic_audio;

    /**
     * Instantiates a new Result trim audio adapter.
     */
    public ResultTrimAudioAdapter(AudioResultFragment owner, Context context, ArrayList<String> objects) {
        this.owner = owner;
        // Kept by reference, not copied. Passing null makes getCount throw.
        items = objects;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Gives back the index rather than the string; callers read items directly.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ResultTrimViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout params on result_row's root are not applied.
            convertView = inflater.inflate(R.layout.result_row, null);

            holder = new ResultTrimViewHolder();

            holder.textView = (TextView) convertView.findViewById(R.id.result_text);

            holder.iconView = (ImageView) convertView.findViewById(R.id.result_image);

            holder.moreView = (ImageView) convertView.findViewById(R.id.result_more_options);

            // The holder saved in the tag is read back when the row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ResultTrimViewHolder) convertView.getTag();
        }

        holder.textView.setText(items.get(position));

        holder.iconView.setImageResource(icon);

        // A fresh listener is bound on every getView so the captured position always matches the
        // row's current index.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A null owner turns the button into a no-op.
                if (owner != null) {
                    // The popup is anchored to the tapped icon and built with the fragment's
                    // activity as context.
                    PopupMenu menu = new PopupMenu(owner.getActivity(), view);
                    menu.getMenuInflater().inflate(R.menu.menu_result_trim_audio, menu.getMenu());
                    // The position passed here is the adapter index, and the listener uses it to
                    // pick the entry.
                    menu.setOnMenuItemClickListener(new MenuClickListener(owner, position));
                    menu.show();
                }
            }
        });

        return convertView;
    }

    /**
     * The type Result trim view holder.
     */
    public final class ResultTrimViewHolder {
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
