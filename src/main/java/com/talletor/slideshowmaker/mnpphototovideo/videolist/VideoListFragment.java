package com.talletor.slideshowmaker.mnpphototovideo.videolist;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * Grid of saved videos with open, share and delete actions. It loads only when storage permission
 * is already granted or is granted through request code 100.
 */
public final class VideoListFragment extends Fragment implements
		VideoListAdapter.OnItemActionListener {

	ArrayList<VideoItem> videos;
	RecyclerView recyclerView;
	RecyclerView.LayoutManager layoutManager;
	VideoListAdapter adapter;

	public VideoListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle savedInstanceState) {
		View localView = paramLayoutInflater.inflate(
				R.layout.activity_my_video, paramViewGroup, false);
		this.recyclerView = ((RecyclerView) localView
				.findViewById(R.id.rv_fr_albumvideo));
		this.layoutManager = new GridLayoutManager(getActivity(), 2);
		this.recyclerView.setLayoutManager(this.layoutManager);
		// Either storage permission alone is enough to load. A status of 0 means granted.
		if ((ContextCompat.checkSelfPermission(this.getActivity().getApplicationContext(),
				"android.permission.WRITE_EXTERNAL_STORAGE") == 0)
				|| (ContextCompat.checkSelfPermission(this.getActivity().getApplicationContext(),
						"android.permission.READ_EXTERNAL_STORAGE") == 0)) {
			loadVideos();
		} else if ((!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
				"android.permission.WRITE_EXTERNAL_STORAGE"))
				|| (!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
						"android.permission.READ_EXTERNAL_STORAGE"))) {
			// Request code 100 must match the check in the permission result handler below.
			requestPermissions(
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.READ_EXTERNAL_STORAGE" }, 100);
		}
		// the adapter only exists once the videos could be loaded
		if (this.adapter != null) {
			this.adapter.listener = this;
		}
		return localView;
	}

	public void onItemOpen(int paramInt, ArrayList<VideoItem> paramList) {
		// Set before launching MyVideos so that screen knows it was opened from this list.
		AppFlags.videoOpenMode = 1;
		Uri localUri = Uri.parse(((VideoItem) paramList.get(paramInt)).path);
		Intent localIntent = new Intent(getActivity(), MyVideos.class);
		localIntent.putExtra("imageUri", localUri.toString());
		localIntent.putExtra("file_path", localUri.toString());
		startActivity(localIntent);
	}

	public void onItemShare(int paramInt, ArrayList<VideoItem> paramList) {
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.setType("video/*");
		String str = ((VideoItem) paramList.get(paramInt)).path;

		File f1 = new File(str);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A plain file URI is shared; the receiving app needs read access to that path.
		Uri u = Uri.fromFile(f1);

		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("u---");
		localStringBuilder.append(u);

		localIntent.putExtra("android.intent.extra.STREAM", u);
		startActivity(Intent.createChooser(localIntent, "Share Video !!!"));
	}

	public void onItemDelete(int paramInt, ArrayList<VideoItem> paramList) {
		// The item and position are captured now and used only if the user confirms.
		final VideoItem shareItem = paramList.get(paramInt);
		final int pos = paramInt;
		AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
		builder.setTitle("Delete Video");
		builder.setMessage("Are You Sure Want To Delete Video?");
		builder.setButton(-1, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
				String filePath = shareItem.path;
				for (int ii = 0; ii < videos.size(); ii++) {
					VideoItem item = videos.get(ii);
					StringBuilder localStringBuilder = new StringBuilder();
					localStringBuilder.append("All Videos---0kk---");
					localStringBuilder.append(item.path);
				}

				// If the file is already gone or cannot be deleted, only the failure toast is
				// shown and the list is left unchanged.
				File f1 = new File(filePath.toString());
				if (f1.exists() && f1.delete()) {
					// notify the MediaScanner about removal of the underlying
					// file.

					ContentResolver resolver = getActivity().getContentResolver();
					String mediaPath;
					try {
						mediaPath = f1.getCanonicalPath();
					} catch (IOException e) {
						mediaPath = f1.getAbsolutePath();
					}
					// The MediaStore row is removed by its DATA path, first in canonical form. The
					// absolute form is tried only if that deleted nothing and the two strings
					// differ, for example when a symlink is involved.
					final Uri contentUri = MediaStore.Files
							.getContentUri("external");
					if (resolver.delete(contentUri,
							android.provider.MediaStore.MediaColumns.DATA
									+ "=?", new String[] { mediaPath }) == 0) {
						// Nothing matched the canonical path, so try the
						// absolute path as well
						final String alternatePath = f1.getAbsolutePath();
						if (!alternatePath.equals(mediaPath)) {
							resolver.delete(
									contentUri,
									android.provider.MediaStore.MediaColumns.DATA
											+ "=?",
									new String[] { alternatePath });
						}
					}
					// This removes by the position captured when the dialog opened, so the list
					// must not change while the dialog is showing.
					videos.remove(pos);
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "Video Delete Successfully...",
							Toast.LENGTH_SHORT).show();

					// A rescan of the now-missing path lets the media index drop any entry left
					// behind.
					MediaScannerConnection.scanFile(getActivity(),
							new String[] { f1.toString() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path,
										Uri uri) {
									StringBuilder localStringBuilder = new StringBuilder();
									localStringBuilder
											.append("Scanned ")
											.append(path)
											.append(":");
									localStringBuilder
											.append("-> uri=")
											.append(uri);
								}
							});
				} else {
					Toast.makeText(getActivity(), "Video Does Not Delete...",
							Toast.LENGTH_SHORT).show();
				}

				paramDialogInterface.dismiss();

			}
		});
		builder.setButton(-2, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
				paramDialogInterface.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Recreates the list from MediaStore videos whose path contains "MovieMaker", newest taken
	 * first, then installs a new adapter. Each call replaces both the list and the adapter.
	 */
	private void loadVideos() {
		this.videos = new ArrayList();
		Uri localUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] arrayOfString1 = { "_data", "bucket_display_name", "_id",
				"_display_name", "duration", "_data" };
		String[] arrayOfString2 = { "%MovieMaker%" };
		Cursor localCursor = getActivity()
				.getContentResolver()
				.query(localUri, arrayOfString1, "_data like ?",
						arrayOfString2, "datetaken DESC");
		int videoPath = localCursor.getColumnIndexOrThrow("_data");
		int BucketColumn = localCursor
				.getColumnIndexOrThrow("bucket_display_name");
		int VideoId = localCursor.getColumnIndexOrThrow("_id");
		int thumbnail = localCursor.getColumnIndexOrThrow("_data");
		while (localCursor.moveToNext()) {

			String path = localCursor.getString(videoPath);
			String bucketName = localCursor.getString(BucketColumn);
			String id = localCursor.getString(VideoId);
			String videoName = localCursor.getString(thumbnail);
			VideoItem localVideoItem = new VideoItem();
			localVideoItem.selected = false;
			localVideoItem.path = path;
			localVideoItem.thumbnailPath = localCursor.getString(thumbnail);
			videos.add(localVideoItem);

		}
		localCursor.close();

		this.adapter = new VideoListAdapter(this.getActivity().getApplicationContext(),
				this.videos, getActivity());
		this.adapter.listener = this;
		this.recyclerView.setAdapter(this.adapter);
	}

	@Override
	public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString,
			int[] paramArrayOfInt) {
		super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
		if (paramInt == 100) {
			// Runs once per result entry: any non-granted entry shows the toast, and each granted
			// one calls loadVideos, so the list can be rebuilt more than once. An empty result
			// array returns immediately.
			for (int i = 0;; i++) {
				if (i >= paramArrayOfInt.length) {
					return;
				}
				if ((paramArrayOfInt.length <= 0)
						|| (paramArrayOfInt[i] != 0)) {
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
