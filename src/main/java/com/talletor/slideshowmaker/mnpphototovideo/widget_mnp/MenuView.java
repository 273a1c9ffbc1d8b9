/*
 * Builds a horizontal RecyclerView inside a horizontal LinearLayout and binds each item through
 * the subclass's iconOf and nameOf, highlighting the row at selected. A tap stores its position as
 * selected, redraws the row and passes the item to onPicked, which each subclass forwards to its
 * callback. showWithAnimation and hideWithAnimation slide the whole bar in and out by one menu
 * height.
 */
package com.talletor.slideshowmaker.mnpphototovideo.widget_mnp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletor.slideshowmaker.mnpphototovideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of menu items (icon and name) that reports the picked item; the common part of
 * the editor's filter, transition and music menus.
 */
abstract class MenuView<T> extends LinearLayout {
    /**
     * Created in the constructor, so it exists before any subclass constructor adds views around
     * it.
     */
    final RecyclerView list;
    List<T> items = new ArrayList<>();
    /**
     * Adapter position of the highlighted item, or -1 for none. setItems does not reset it, so a
     * new list can start with a row highlighted.
     */
    int selected = -1;

    MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ItemAdapter());
        // A width of 0 with weight 1 makes the list fill whatever width the other children leave.
        addView(list, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    abstract int iconOf(T item);

    abstract String nameOf(T item);

    abstract void onPicked(T item);

    void setItems(List<T> items) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        // The caller's list is kept as given, so its later changes appear after the next notify.
        this.items = items != null ? items : new ArrayList<T>();
        list.getAdapter().notifyDataSetChanged();
    }

    /** Slides up from one menu height below and fades in over 400 ms, as the editor does inline. */
    public void showWithAnimation() {
        // Starts one menu height below its place and fully transparent, so the animation brings it
        // up into view.
        setTranslationY(getResources().getDimensionPixelSize(R.dimen.demo_menu_height));
        setAlpha(0f);
        setVisibility(VISIBLE);
        // setListener(null) clears a hide listener left on the view's shared animator. Without
        // this, that listener would set the view GONE at the end of this show.
        animate().setDuration(400).alpha(1f).translationY(0f).setListener(null).start();
    }

    /** The reverse of showWithAnimation; the view is gone at the end. */
    public void hideWithAnimation() {
        animate().setDuration(400).alpha(0f)
                .translationY(getResources().getDimensionPixelSize(R.dimen.demo_menu_height))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE rather than INVISIBLE, so the hidden bar gives up its space in the
                        // layout.
                        setVisibility(GONE);
                    }
                }).start();
    }

    final class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.movie_menu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            T item = items.get(position);
            holder.icon.setImageResource(iconOf(item));
            holder.name.setText(nameOf(item));
            // Every bind sets the background, because holders are reused. Rows other than the
            // selected one must be reset to transparent.
            holder.itemView.setBackgroundColor(position == selected
                    ? getResources().getColor(R.color.editor_item_selected) : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    final class ItemHolder extends RecyclerView.ViewHolder implements OnClickListener {
        final ImageView icon;
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_item_icon);
            name = itemView.findViewById(R.id.menu_item_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The position is NO_POSITION while the holder is being removed or the adapter is
            // mid-update. Ignoring the tap avoids reading items at -1.
            if (position == RecyclerView.NO_POSITION) return;
            selected = position;
            // A full refresh clears the old highlight and draws the new one.
            list.getAdapter().notifyDataSetChanged();
            // Called after selected is updated, so the subclass callback runs with the new
            // highlight already set.
            onPicked(items.get(position));
        }
    }
}
