/*
 * Shows a list of VideoItem entries as grid cells, loading each cell's thumbnail with Glide and
 * routing taps to an OnItemActionListener that the owner assigns to the listener field. The
 * constructor keeps a reference to the caller's list, not a copy, so items the owner removes show
 * up after a notify call. Open, share and delete each hand back the bound position together with
 * that same list.
 */
package com.talletor.slideshowmaker.mnpphototovideo.videolist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.talletor.slideshowmaker.mnpphototovideo.R;

import java.util.ArrayList;

public final class VideoListAdapter extends
		RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

	ArrayList<VideoItem> videos;
	OnItemActionListener listener;
	Context context;
	Activity activity;

	public VideoListAdapter(Context context, ArrayList<VideoItem> videos,
			Activity activity) {
		this.videos = videos;
		this.context = context;
		this.activity = activity;
	}

	public int getItemCount() {
		return this.videos.size();
	}

	private static final String FILE_PREFIX = "file://";

	public VideoViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_video, parent, false);
		return new VideoViewHolder(view);

	}

	/**
	 * Each listener captures the position given at bind time, so a tap reports the index the cell
	 * had when it was last bound.
	 */
	public void onBindViewHolder(VideoViewHolder viewHolder, final int position) {

		String thumbnailUri = FILE_PREFIX + videos.get(position).thumbnailPath;
		Glide.with(context).load(thumbnailUri).into(viewHolder.thumbnail);

		viewHolder.selectFrame.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// The frame is made fully transparent, so it stays invisible while still catching taps
		// that open the video.
		viewHolder.selectFrame.setAlpha(0.0F);
		viewHolder.selectFrame.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Taps are ignored while no listener has been assigned.
				if (listener != null) {
					listener.onItemOpen(position, videos);
				}
			}
		});

		viewHolder.selectBar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (listener != null) {
					listener.onItemOpen(position, videos);
				}
			}
		});

		viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (listener != null) {
					listener.onItemShare(position, videos);
				}
			}
		});
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (listener != null) {
					listener.onItemDelete(position, videos);
				}
			}
		});
	}

	/**
	 * Callbacks receive the index and the adapter's list so the handler can read or change the
	 * tapped item.
	 */
	public static interface OnItemActionListener {

		public void onItemOpen(int position, ArrayList<VideoItem> videos);

		public void onItemShare(int position, ArrayList<VideoItem> videos);

		public void onItemDelete(int position, ArrayList<VideoItem> videos);
	}

	public static final class VideoViewHolder extends RecyclerView.ViewHolder {

		public ImageView thumbnail;
		public ImageView deleteButton;
		public ImageView shareButton;
		RelativeLayout selectFrame;
		LinearLayout selectBar;

		public VideoViewHolder(View itemView) {
			super(itemView);

			this.thumbnail = ((ImageView) itemView
					.findViewById(R.id.iv_image));
			this.selectFrame = ((RelativeLayout) itemView
					.findViewById(R.id.rl_select));
			this.selectBar = ((LinearLayout) itemView
					.findViewById(R.id.rl_select1));
			this.deleteButton = ((ImageView) this.itemView
					.findViewById(R.id.delete_video));
			this.shareButton = ((ImageView) this.itemView
					.findViewById(R.id.share_video));
		}

	}

}
