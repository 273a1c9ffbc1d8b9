/*
 * An ArrayAdapter for a spinner that shows each TextItem's text both in the closed spinner and in
 * its dropdown. The closed view inflates spinner_selected_item1 and looks up its TextView on every
 * call. The dropdown inflates spinner_list_item and caches the TextView in a holder stored in the
 * row's tag.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity.TextItem;

import java.util.List;

/**
 * The type Spinner item adapter.
 */
public final class SpinnerItemAdapter extends ArrayAdapter<TextItem> {

    /**
     * The Items.
     */
    List<TextItem> items = null;
    /**
     * Used only to obtain the LayoutInflater service when building new views.
     */
    private Context context;

    /**
     * Instantiates a new Spinner item adapter.
     */
    public SpinnerItemAdapter(Context context, List<TextItem> items) {

        // The superclass gets the same list, so ArrayAdapter's count and this class's items.get
        // read the same elements.
        super(context, R.layout.spinner_selected_item1, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root means the closed view's root layout params are not applied.
            convertView = inflater.inflate(R.layout.spinner_selected_item1, null);
        }

        // There is no holder on this path, so the lookup runs on every call.
        TextView textView = (TextView) convertView.findViewById(R.id.text);

        textView.setText(items.get(position).text);

        return convertView;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing the parent with attachToRoot false applies the dropdown row's layout params
            // without adding it to the parent.
            convertView = inflater.inflate(R.layout.spinner_list_item, parent, false);
        }

        // Testing the tag instead of convertView being null also gives a holder to a reused view
        // that arrives without one.
        if (convertView.getTag() == null) {
            SpinnerViewHolder holder = new SpinnerViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }

        SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();

        // The same position indexes both this list and the superclass's, since they are one list.
        holder.title.setText(items.get(position).text);

        return convertView;
    }

    static final class SpinnerViewHolder {
        TextView title;
    }
}
