/*
 * Lists background patterns as swatches and applies the tapped one to
 * ImageEditActivity.editImageView. The highlight is driven by a static selected position that both
 * binding and tapping use.
 */
package com.talletor.slideshowmaker.mnpphototovideo.imgedit_mnp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;

/**
 * The photo editor's pattern strip. A tap tiles the pattern behind ImageEditActivity.editImageView;
 * the first entry (id 0) clears it back to white.
 */
public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.Holder> {
    /**
     * Static, so the highlight is shared by every instance and stays after the adapter is created
     * again. It starts on the first entry.
     */
    public static int selectedPosition = 0;
    private final Context context;
    private final int[] drawableIds;

    public ImageRecyclerAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.pattern_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int id = drawableIds[position];
        // The background is set in both cases because holders are reused; otherwise an old
        // highlight would stay on a recycled row.
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.YELLOW : Color.TRANSPARENT);
        // An id of 0 is the "None" entry; it has no drawable, so it gets a white swatch and a
        // label instead.
        holder.swatch.setText(id == 0 ? "None" : "");
        if (id == 0) {
            holder.swatch.setBackgroundColor(Color.WHITE);
        } else {
            holder.swatch.setBackgroundResource(id);
        }
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }

    final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView swatch;

        Holder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.pattern_swatch);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back for a holder whose row was removed or is waiting on a layout
            // pass; such taps are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            selectedPosition = position;
            int id = drawableIds[position];
            if (id == 0) {
                ImageEditActivity.editImageView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                // The pattern is decoded from its resource again on every tap.
                BitmapDrawable pattern = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeResource(context.getResources(), id));
                // REPEAT on both axes tiles the bitmap at its own size across the whole view
                // instead of stretching it.
                pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                ImageEditActivity.editImageView.setBackgroundDrawable(pattern);
            }
            // Rebinds every row so that the old highlight clears and the new one shows.
            notifyDataSetChanged();
        }
    }
}
