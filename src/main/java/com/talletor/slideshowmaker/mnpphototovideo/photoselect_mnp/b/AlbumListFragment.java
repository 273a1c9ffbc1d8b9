/*
 * Groups the images into albums by their album name and shows one card per album in a two-column
 * grid. The listener must be set before the view is created, because the adapter gets it there.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.b;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.AlbumAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Album;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;

import java.util.ArrayList;

/** The picker's album list: the images grouped by album, one card each; a tap reports its index in albums. */
public class AlbumListFragment extends Fragment {
    /**
     * Passed to AlbumAdapter in onCreateView, so setting it later has no effect on a view that
     * already exists.
     */
    public AlbumAdapter.AlbumClickListener listener;
    /** All images, in the loader's order. */
    public ArrayList<Image> images = new ArrayList<>();
    /** The albums as shown, holding the same Image objects. */
    public ArrayList<Album> albums = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        // Rebuilt on every onCreateView, so coming back to this fragment does not add the same
        // images to an album twice.
        albums = new ArrayList<>();
        for (Image image : images) {
            Album album = null;
            for (Album folder : albums) {
                // The match handles null names, so all images without an album share one album
                // whose name is null.
                if (folder.name == null ? image.album == null : folder.name.equals(image.album)) {
                    album = folder;
                }
            }
            if (album == null) {
                // Albums are added in the order their first image appears, and each album's images
                // keep the loader's order.
                album = new Album(image.album);
                albums.add(album);
            }
            album.images.add(image);
        }
        RecyclerView recyclerView = view.findViewById(R.id.rv_albums);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new AlbumAdapter(getContext(), albums, listener));
        return view;
    }
}
