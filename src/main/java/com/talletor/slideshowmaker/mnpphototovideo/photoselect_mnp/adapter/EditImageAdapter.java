package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helpers.DragHelper;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.helper.ItemMoveListener;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reorderable list of chosen images; drag moves come from the drag helper through
 * ItemMoveListener.
 */
public final class EditImageAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    private Context context;
    /**
     * Public and shared by reference, so moves and removals here change the caller's list too.
     */
    public ArrayList<Image> images;

    EditImageListener listener;
    final DragHelper dragHelper;

    public EditImageAdapter(Context context, DragHelper dragHelper, ArrayList<Image> images, EditImageListener listener) {
        this.context = context;
        this.dragHelper = dragHelper;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_edit_swap, parent, false);
        return new EditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final EditViewHolder holder = (EditViewHolder) viewHolder;


        // load image thumbnail
        Glide
                .with(context)
                .load(new File(images.get(position).path))
                .into(holder.thumbnail);

        // initiate drag and drop
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Dragging starts only on a long press of the thumbnail.
                dragHelper.onStartDrag(holder);
                return false;
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // remove image from selected list
        holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position, which follows drags made since the bind.
                images.remove(holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });

        // request editing of this image
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEdit(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    /**
     * Called through ItemMoveListener; notifyItemRemoved animates only, it does not rebind the
     * other rows' positions.
     */
    @Override
    public final void removeItem(int pos) {
        images.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public final boolean moveItem(int fromPos, int toPos) {

        // Adjacent swaps shift each item between the two positions by one, the same as one remove
        // and insert. Moving 1 to 4 turns A B C D E into A C D E B.
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(images, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(images, i, i - 1);
            }
        }

        // Only the dragged row is told it moved; the rows' taps read their holder's current
        // position, so they stay right until the refresh below.
        notifyItemMoved(fromPos, toPos);

        // The full refresh waits one second so the move animation can finish, then rebinds every
        // row to its current index. The payload rebinds each row in its own holder, so a drag still
        // under way keeps the row it holds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                notifyItemRangeChanged(0, getItemCount(), "rebind");
            }
        }, 1000L);
        // Always true, which tells the drag helper the move was accepted.
        return true;
    }

    public static final class EditViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView cancelIcon;
        public ImageView editIcon;

        public EditViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            cancelIcon = itemView.findViewById(R.id.iv_cancel);
            editIcon = itemView.findViewById(R.id.iv_edit);
        }
    }

    public interface EditImageListener {
        void onEdit(int pos);
    }

}
