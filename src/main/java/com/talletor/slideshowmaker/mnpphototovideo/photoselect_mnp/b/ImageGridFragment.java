/*
 * Shows a list of images in a three-column grid through ImageSelectAdapter. updateImages either
 * redraws the current list or builds a new adapter for a new one. Its listeners and context must
 * be set before the view is built. The host activity uses canGoBack to decide whether Back leaves
 * this grid.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.b;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.ImageSelectAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;

import java.util.ArrayList;

/** The picker's grid of one album's images; the host activity also hears the check-mark taps. */
public class ImageGridFragment extends Fragment {
    public ArrayList<Image> images = new ArrayList<>();
    /**
     * It must implement ImageSelectAdapter.ImageCancelListener, because the adapter is built with
     * this context cast to that type.
     */
    public Context context;
    public ImageSelectAdapter.ImageLongClickListener longClickListener;
    public ImageSelectAdapter.ImageClickListener listener;
    private RecyclerView recyclerView;
    private ImageSelectAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_grid, container, false);
        recyclerView = view.findViewById(R.id.rv_images);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A new RecyclerView is made here, so the old adapter is dropped so that updateImages
        // builds one for it.
        adapter = null;
        updateImages(images);
        return view;
    }

    /** Shows the list again, with its current selection marks. */
    public void updateImages(ArrayList<Image> list) {
        // Same list and an existing adapter: only the rows are redrawn, for example to refresh the
        // selection marks.
        if (adapter != null && list == images) {
            adapter.notifyDataSetChanged();
            return;
        }
        images = list;
        // Before onCreateView the list is only stored; onCreateView builds the adapter from it
        // later.
        if (recyclerView != null) {
            adapter = new ImageSelectAdapter(images, context, listener,
                    (ImageSelectAdapter.ImageCancelListener) context, longClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    /** True while this grid is on screen, so Back returns to the album list. */
    public boolean canGoBack() {
        // False once the fragment is detached or while its removal is under way.
        return isAdded() && !isRemoving();
    }
}
