/*
 * Shows a list of photo albums as cards, each with its name, the number of images it holds and its
 * first image as the thumbnail, and reports which album was tapped. The caller supplies the album
 * list and a listener. RecyclerView asks getItemCount for the size, creates holders from the album
 * card layout and binds each row by its index into that list.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Album;

import java.io.File;
import java.util.ArrayList;

public final class AlbumAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Album> albums;

    /**
     * Receives the index of the tapped album; only the thumbnail carries a tap handler, so taps on
     * the title or count are not reported.
     */
    AlbumClickListener listener;

    public AlbumAdapter(Context context, ArrayList<Album> albums, AlbumClickListener listener) {
        this.albums = albums;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_card, viewGroup, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) viewHolder;

        // Clicks report the bind-time position; if items move or are removed without a rebind,
        // that index is stale.
        albumViewHolder.title.setText(albums.get(position).name);
        // The count is the size of the album's image list; appending an empty string turns the int
        // into text, so setText does not treat the number as a resource id.
        albumViewHolder.count.setText(albums.get(position).images.size() + "");
        // Each album must hold at least one image, since the thumbnail is always loaded from the
        // file path of the first image.
        Glide.with(context).load(new File(albums.get(position).images.get(0).path)).into(albumViewHolder.thumbnail);
        

        albumViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAlbumClick(position);
            }
        });
    }

    public interface AlbumClickListener {
        void onAlbumClick(int pos);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public final class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, count;

        public AlbumViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
        }

    }
}
