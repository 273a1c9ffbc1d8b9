/*
 * Shows the picked images as a strip of small thumbnails, each with a remove icon whose tap sends
 * that row's index to the listener. The adapter removes nothing itself; the list changes only
 * through whoever handles that callback, and that handler must then notify the adapter. Picasso
 * decodes each thumbnail at 200 by 200 pixels.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;

import java.io.File;
import java.util.ArrayList;

public final class PickedImageAdapter extends RecyclerView.Adapter {

    private ArrayList<Image> images;
    private Context context;
    PickedImageRemoveListener listener;
    /**
     * Holds only the file of the most recently bound row, because each bind overwrites it.
     */
    private File currentFile;

    public PickedImageAdapter(ArrayList<Image> images, Context context, PickedImageRemoveListener listener) {
        this.images = images;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_picked_image_card, parent, false);
        return new PickedImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PickedImageViewHolder holder = (PickedImageViewHolder) viewHolder;
        // The remove handler keeps this bind-time index, so it names the right image only while
        // the list has not changed since this row was bound.
        final int finalPosition = position;

        currentFile = new File(images.get(position).path);
        Picasso.with(context).load(currentFile).resize(200, 200).into(holder.thumbnail, null);

        holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemove(finalPosition);
            }
        });

    }

    /**
     * Ids are simply positions, so an image's id shifts whenever an image before it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public final class PickedImageViewHolder extends RecyclerView.ViewHolder {

        ImageView cancelIcon, thumbnail;

        public PickedImageViewHolder(View itemView) {
            super(itemView);

            cancelIcon = itemView.findViewById(R.id.iv_cancel);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }

    public interface PickedImageRemoveListener {
        void onRemove(int pos);
    }

}
