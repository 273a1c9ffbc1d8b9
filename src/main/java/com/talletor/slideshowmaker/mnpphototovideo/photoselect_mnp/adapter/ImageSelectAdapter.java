/*
 * Shows a grid of image thumbnails from a shared list and passes taps, long presses and taps on
 * the check mark to three separate listeners, each given the row index. The adapter keeps no
 * selection of its own: every bind reads the image's selected flag, so the caller must change that
 * flag and then notify the adapter before the mark updates. Thumbnails are loaded with Glide from
 * each image's file path.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;

import java.io.File;
import java.util.ArrayList;

public final class ImageSelectAdapter extends RecyclerView.Adapter {

    private ArrayList<Image> images;
    private Context context;

    ImageClickListener listener;
    ImageLongClickListener longClickListener;
    ImageCancelListener cancelListener;

    public ImageSelectAdapter(ArrayList<Image> images, Context context, ImageClickListener listener, ImageCancelListener cancelListener, ImageLongClickListener longClickListener) {
        this.images = images;
        this.context = context;
        this.listener = listener;
        this.cancelListener = cancelListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_card, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        // All three handlers report this bind-time index, so after images are added, removed or
        // reordered the rows must be rebound for the reported indexes to match the list again.
        final int finalPosition = position;

        Glide
                .with(context)
                .load(new File(images.get(position).path))
                .into(holder.thumbnail);


        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(finalPosition);
            }
        });

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickListener.onItemLongClick(finalPosition);
                // Returning false leaves the long press unconsumed, so the thumbnail's click
                // handler still fires when the finger lifts, and both listeners are called for the
                // same row.
                return false;
            }
        });

        // Both branches set the visibility because holders are recycled; a holder reused from a
        // selected row would otherwise keep its check mark on an unselected image.
        if (images.get(position).selected) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }

        // A tap on the visible check mark goes to the cancel listener, which is left to clear the
        // selected flag for that index.
        holder.checkedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancelListener.onCancel(finalPosition);

            }
        });

    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView checkedIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            checkedIcon = itemView.findViewById(R.id.iv_checked);
        }
    }

    public interface ImageClickListener {
        void onItemClick(int pos);
    }

    public interface ImageLongClickListener {
        void onItemLongClick(int pos);
    }

    public interface ImageCancelListener {
        void onCancel(int position);
    }

}
