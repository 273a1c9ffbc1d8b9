/*
 * Backs a spinner with a list of TextItem labels. getView fills the collapsed, selected view from
 * spinner_selected_item. getDropDownView fills each open-list row from spinner_list_item and
 * caches its TextView in a ViewHolder tag, so reused rows skip the lookup. Both read labels from
 * the same list handed to ArrayAdapter, so positions line up with the adapter's count.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;

import java.util.List;

public final class TextItemAdapter extends ArrayAdapter<TextItem> {

    /**
     * The same list reference is given to the superclass, so the count and these labels come from
     * one list.
     */
    List<TextItem> items = null;
    private Context context;
    public TextItemAdapter(Context context, List<TextItem> items) {
        super(context, R.layout.spinner_selected_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        TextView textView = null;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            rowView = inflater.inflate(R.layout.spinner_selected_item, null);
        }

        // fill data
        textView = (TextView) rowView.findViewById(R.id.text);
        textView.setText(items.get(position).text);

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_list_item, parent, false);
        }

        // A holder is made only for a row that has none yet, so a recycled row keeps its cached
        // TextView.
        if (convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.label.setText(items.get(position).text);
        return convertView;
    }

    static final class ViewHolder {
        TextView label;
    }
}
