/*
 * Shows each FolderItem's bucket name and video count in folder_row rows. A holder kept in the
 * row's tag saves repeating the findViewById lookups when a row is reused.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.model.FolderItem;

public final class FolderAdapter extends BaseListAdapter<FolderItem> {

    /**
     * Used only to obtain the LayoutInflater service when a new row must be built.
     */
    private Context context;

    /**
     * Instantiates a new Folder adapter.
     */
    public FolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        FolderViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new FolderViewHolder();

            // A null root means the row's root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.folder_row, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.folder_name);

            holder.countView = (TextView) convertView.findViewById(R.id.count);
        } else {
            // A reused row carries the holder that the setTag call below attached on an earlier
            // getView.
            holder = (FolderViewHolder) convertView.getTag();
        }

        // getItem returns null for an out-of-range position, and the reads below would then throw.
        FolderItem folderItem = getItem(position);

        holder.nameView.setText(folderItem.bucketName);

        // String.valueOf turns the count into text before it is set on the view.
        holder.countView.setText(String.valueOf(folderItem.videoCount));

        // Runs on both paths, so a newly inflated row gets its holder here before it is returned.
        convertView.setTag(holder);

        return convertView;
    }

    final class FolderViewHolder {
        TextView nameView;
        TextView countView;
    }
}
