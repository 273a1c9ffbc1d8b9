/*
 * Lists the device's videos whose paths contain MovieMaker in a two-column grid and handles open,
 * share and delete taps coming from VideoListAdapter. onCreateView loads the list right away when
 * a storage permission is already granted, otherwise asks for both, and onRequestPermissionsResult
 * loads it once a grant arrives. loadVideos builds the shared videos list and the adapter
 * together, so the tap handlers depend on it having run. Deletion removes the file, its MediaStore
 * row and the list entry, then refreshes the grid.
 */
package com.talletor.slideshowmaker.mnpphototovideo.videolist;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.MyVideos;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class VideoListFragment extends Fragment implements
		VideoListAdapter.OnItemActionListener {

	/**
	 * Filled by loadVideos and shared with the adapter; onItemDelete removes from it directly.
	 */
	ArrayList<VideoItem> videos;
	RecyclerView recyclerView;
	RecyclerView.LayoutManager layoutManager;
	VideoListAdapter adapter;

	public VideoListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.activity_my_video, container, false);
		this.recyclerView = ((RecyclerView) view
				.findViewById(R.id.rv_fr_albumvideo));
		this.layoutManager = new GridLayoutManager(getActivity(), 2);
		this.recyclerView.setLayoutManager(this.layoutManager);
		// Either storage permission alone is enough to load.
		if ((ContextCompat.checkSelfPermission(this.getActivity().getApplicationContext(),
				"android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(this.getActivity().getApplicationContext(),
						"android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)) {
			loadVideos();
		} else if ((!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
				"android.permission.WRITE_EXTERNAL_STORAGE"))
				|| (!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
						"android.permission.READ_EXTERNAL_STORAGE"))) {
			// Reached when the system would not show a rationale for at least one permission; when
			// it would for both, nothing is requested and the grid gets no adapter.
			requestPermissions(
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.READ_EXTERNAL_STORAGE" }, 100);
		}
		// the adapter only exists once the videos could be loaded
		if (this.adapter != null) {
			this.adapter.listener = this;
		}
		return view;
	}

	public void onItemOpen(int position, ArrayList<VideoItem> items) {
		// The mode flag is set before MyVideos starts; the same path string goes into both extras.
		AppFlags.videoOpenMode = 1;
		Uri videoUri = Uri.parse(items.get(position).path);
		Intent intent = new Intent(getActivity(), MyVideos.class);
		intent.putExtra("imageUri", videoUri.toString());
		intent.putExtra("file_path", videoUri.toString());
		startActivity(intent);
	}

	public void onItemShare(int position, ArrayList<VideoItem> items) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		String path = items.get(position).path;

		File videoFile = new File(path);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri videoUri = Uri.fromFile(videoFile);

		intent.putExtra(Intent.EXTRA_STREAM, videoUri);
		startActivity(Intent.createChooser(intent, "Share Video !!!"));
	}

	public void onItemDelete(int position, ArrayList<VideoItem> items) {
		// The item is read before the dialog opens and captured by the Yes handler; No only
		// dismisses.
		final VideoItem deleteItem = items.get(position);
		AlertDialog confirmDialog = new AlertDialog.Builder(getActivity()).create();
		confirmDialog.setTitle("Delete Video");
		confirmDialog.setMessage("Are You Sure Want To Delete Video?");
		confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				String filePath = deleteItem.path;
				// If the file is already gone or cannot be deleted, only the failure toast is
				// shown and the list is left unchanged.
				File videoFile = new File(filePath);
				if (videoFile.exists() && videoFile.delete()) {
					// notify the MediaScanner about removal of the underlying
					// file.

					ContentResolver resolver = getActivity().getContentResolver();
					String mediaPath;
					try {
						// MediaStore rows are matched on their stored DATA path, tried first in
						// canonical form; if that fails with an IOException the absolute path is
						// used.
						mediaPath = videoFile.getCanonicalPath();
					} catch (IOException e) {
						mediaPath = videoFile.getAbsolutePath();
					}
					final Uri contentUri = MediaStore.Files
							.getContentUri("external");
					if (resolver.delete(contentUri,
							MediaStore.MediaColumns.DATA
									+ "=?", new String[] { mediaPath }) == 0) {
						// Nothing matched the canonical path, so try the
						// absolute path as well
						final String alternatePath = videoFile.getAbsolutePath();
						// The second delete runs only when the absolute path differs from the one
						// already tried, as when the path goes through a symbolic link, so the
						// same match is not attempted twice.
						if (!alternatePath.equals(mediaPath)) {
							resolver.delete(
									contentUri,
									MediaStore.MediaColumns.DATA
											+ "=?",
									new String[] { alternatePath });
						}
					}
					// The entry is removed from the list shared with the adapter, then the grid is
					// redrawn.
					videos.remove(position);
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "Video Delete Successfully...",
							Toast.LENGTH_SHORT).show();

					// A scan of the now missing path is also requested; its completion callback
					// does nothing.
					MediaScannerConnection.scanFile(getActivity(),
							new String[] { videoFile.toString() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path,
										Uri uri) {
								}
							});
				} else {
					Toast.makeText(getActivity(), "Video Does Not Delete...",
							Toast.LENGTH_SHORT).show();
				}

				dialog.dismiss();

			}
		});
		confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	private void loadVideos() {
		this.videos = new ArrayList<>();
		Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// The path column is listed twice and both index lookups below resolve to it, so each
		// item's thumbnailPath equals its video path.
		String[] projection = { "_data", "bucket_display_name", "_id",
				"_display_name", "duration", "_data" };
		// The LIKE pattern keeps only rows whose path contains MovieMaker, newest first by
		// datetaken.
		String[] selectionArgs = { "%MovieMaker%" };
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(videosUri, projection, "_data like ?",
						selectionArgs, "datetaken DESC");
		// getColumnIndexOrThrow throws if a column is missing from the result, ending the load.
		int pathColumn = cursor.getColumnIndexOrThrow("_data");
		int bucketColumn = cursor
				.getColumnIndexOrThrow("bucket_display_name");
		int idColumn = cursor.getColumnIndexOrThrow("_id");
		int thumbnailColumn = cursor.getColumnIndexOrThrow("_data");
		while (cursor.moveToNext()) {

			String path = cursor.getString(pathColumn);
			String bucketName = cursor.getString(bucketColumn);
			String id = cursor.getString(idColumn);
			String thumbnailPath = cursor.getString(thumbnailColumn);
			VideoItem videoItem = new VideoItem();
			videoItem.selected = false;
			videoItem.path = path;
			videoItem.thumbnailPath = cursor.getString(thumbnailColumn);
			videos.add(videoItem);

		}
		cursor.close();

		// A new adapter is built on every load, replacing any earlier one, and the listener is set
		// at once so taps work immediately.
		this.adapter = new VideoListAdapter(this.getActivity().getApplicationContext(),
				this.videos, getActivity());
		this.adapter.listener = this;
		this.recyclerView.setAdapter(this.adapter);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			// Each result is checked in turn: a denied one shows the long toast, a granted one
			// runs loadVideos, and the loop returns after the last entry or at once on an empty
			// array.
			for (int i = 0;; i++) {
				if (i >= grantResults.length) {
					return;
				}
				if ((grantResults.length <= 0)
						|| (grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
					Toast.makeText(
							getActivity(),
							"The app was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
							Toast.LENGTH_LONG).show();
				} else {
					this.loadVideos();
				}
			}
		}

	}

}
