/*
 * Lets the user pick photos for a slideshow: an album list fragment comes first, and tapping an
 * album swaps in an image grid fragment for that album's images. Taps in the grid add images to
 * selectedImages, which backs the horizontal picked strip and the "(n)" count. The Image objects'
 * selected flags are the shared state that the grid redraws from. The next button hands the
 * selection to SwapAndEditActivity_mnp. In picker mode 2 the activity instead waits for that
 * screen's result under request code 70 and passes it back to its own caller. The static AppFlags
 * fields pickerMode and backNavigated carry state between screens.
 */
package com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.talletor.slideshowmaker.mnpphototovideo.AppUtils;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.AlbumAdapter.AlbumClickListener;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.ImageSelectAdapter.ImageCancelListener;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.ImageSelectAdapter.ImageClickListener;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.ImageSelectAdapter.ImageLongClickListener;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.PickedImageAdapter;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.adapter.PickedImageAdapter.PickedImageRemoveListener;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.b.AlbumListFragment;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.b.ImageGridFragment;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.objects.Image;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.ActivityTransitions;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AlbumLoader;
import com.talletor.slideshowmaker.mnpphototovideo.photoselect_mnp.utils.AppFlags;

import java.util.ArrayList;

/**
 * Serves as the click listener for its own buttons and as the callback target for the album list,
 * the image grid (tap, cancel, long press) and the picked strip's remove action.
 */
public class ImagePickerActivity_mnp extends AppCompatActivity implements View.OnClickListener,
		AlbumClickListener,
		ImageClickListener,
		ImageCancelListener,
		ImageLongClickListener, PickedImageRemoveListener {
	private ImageView clearButton;
	private TextView titleText;
	private TextView countText;
	private RecyclerView pickedRecyclerView;
	/**
	 * Holds the AlbumLoader's list, not a copy. Clearing and removing look up each picked image
	 * here with indexOf, so a picked image must be present in this list, or get(-1) throws.
	 */
	private ArrayList<Image> allImages = new ArrayList<>();
	private ArrayList<String> albumNames = new ArrayList<>();
	/**
	 * The list of the album that is open, and the same list object the grid shows. Positions from
	 * grid callbacks index into it.
	 */
	private ArrayList<Image> currentImages = new ArrayList<>();
	/**
	 * Backs pickedAdapter, so after onCreate it must be changed in place and not reassigned, or
	 * the strip stops tracking it.
	 */
	private ArrayList<Image> selectedImages = new ArrayList<>();
	private ArrayList<Image> intentImages = new ArrayList<>();
	private AlbumListFragment albumFragment;
	private ImageGridFragment imageFragment;
	private AlbumLoader albumLoader;
	private RelativeLayout nextLayout;
	private ImageView backButton;
	private PickedImageAdapter pickedAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_picker);
		countText = findViewById(R.id.tv_count_selected_img);
		nextLayout = findViewById(R.id.next_layout);
		titleText = findViewById(R.id.titleappbar);
		backButton = findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		clearButton = findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(this);
		pickedRecyclerView = findViewById(R.id.rv_picked_image);

		pickedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// Replaced before the adapter is built, so the adapter holds this exact instance.
		selectedImages = new ArrayList<>();


		pickedAdapter = new PickedImageAdapter(selectedImages, this, this);
		pickedAdapter.setHasStableIds(true);


		pickedRecyclerView.setAdapter(pickedAdapter);

		albumLoader = new AlbumLoader(ImagePickerActivity_mnp.this);
		allImages = albumLoader.images;
		albumNames = albumLoader.names;
		albumFragment = new AlbumListFragment();
		// Fragment inputs are set as fields before the transaction commits, and the fragments read
		// them later.
		albumFragment.listener = ImagePickerActivity_mnp.this;
		albumFragment.images = allImages;

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, albumFragment);
		fragmentTransaction.commit();

		// Mode 2: the images come preselected from the caller and the result is handed back to it
		if (AppFlags.pickerMode == 2) {
			clearButton.setVisibility(View.GONE);
			intentImages = getIntent().getExtras().getParcelableArrayList("IMAGE");
			Log.e("TAG", "imageListDemo--" + intentImages.size());
			// currentImages now points at the caller's list, so the selected flags below are set
			// on the caller-supplied objects. No grid fragment exists yet.
			currentImages = intentImages;
			for (int i = 0; i < intentImages.size(); i++) {
				selectedImages.add(currentImages.get(i));
				currentImages.get(i).selected = true;
				countText.setText("(" + selectedImages.size() + ")");
				// Scrolls to the newest entry: after the first add the size is 1, so position 0.
				pickedRecyclerView.smoothScrollToPosition(selectedImages.size() - 1);
				Log.e("TAG", "position--000-" + intentImages.get(i).selected);
				Log.e("TAG", "position---" + currentImages.get(i).selected);
				Log.e("TAG", "position-1111--" + currentImages.get(i));
				Log.e("TAG", "position-222--" + currentImages.size());
				Log.e("TAG", "position-333--" + selectedImages.size());

			}

		}
		AppUtils.check();

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_clear:
				for (int i = 0; i < selectedImages.size(); i++) {
					// Clears each flag through allImages so that any album list holding the same
					// objects shows it unselected.
					allImages.get(allImages.indexOf(selectedImages.get(i))).selected = false;
				}
				if (currentImages != null && currentImages.size() > 0) {
					// Redraws the grid so the cleared flags disappear. Without an open album, only
					// a toast is shown.
					imageFragment.updateImages(currentImages);
				} else {
					Toast.makeText(this, "No image selectes", Toast.LENGTH_SHORT).show();
				}

				selectedImages.clear();


				pickedAdapter.notifyDataSetChanged();
				countText.setText(getString(R.string.selected_0_image_s));
				break;

			case R.id.next_layout:
				// Mode 2 forwards the selection whatever its size. Other modes need at least two
				// images: with one picked, the toast is shown and nothing starts.
				if (AppFlags.pickerMode == 2) {
					Intent mainIntent = new Intent(ImagePickerActivity_mnp.this, SwapAndEditActivity_mnp.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("IMAGE", selectedImages);
					mainIntent.putExtras(bundle);
					// Request code 70 is the one onActivityResult matches to relay the edited
					// result.
					startActivityForResult(mainIntent, 70);
				}else {
				if (selectedImages.size() > 1) {
					Intent mainIntent = new Intent(ImagePickerActivity_mnp.this, SwapAndEditActivity_mnp.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("IMAGE", selectedImages);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
					ActivityTransitions.animateForward(this);
				} else {
					Toast.makeText(this, "Please, at list select two images.", Toast.LENGTH_SHORT).show();
				}
				}
				break;

			case R.id.iv_back:
				try {
					// The grid's canGoBack decides between going back to the album list and
					// leaving. Before any album is opened imageFragment is null, the call throws,
					// and the catch below finishes the activity.
					if (imageFragment.canGoBack() && imageFragment != null) {

						titleText.setText(getString(R.string.pick_album));
						FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.fragment_container, albumFragment);
						fragmentTransaction.commit();
					} else {
						finish();
						ActivityTransitions.animateBack(this);
					}

				} catch (Exception e) {
					finish();
					ActivityTransitions.animateBack(this);
					e.printStackTrace();
				}

				break;
		}
	}


	@Override
	public final void onAlbumClick(int position) {
		// Looks the title view up again before setting the "pick image" title.
		titleText = findViewById(R.id.titleappbar);
		titleText.setText(getString(R.string.pick_image));

		// Takes the album's own list, so flags written through currentImages change that album's
		// Image objects.
		currentImages = albumFragment.albums.get(position).images;

		// Each album tap builds a fresh grid fragment and wires this activity in as its listeners.
		imageFragment = new ImageGridFragment();
		imageFragment.images = currentImages;
		imageFragment.context = this;
		imageFragment.longClickListener = this;
		imageFragment.listener = this;

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, imageFragment);
		fragmentTransaction.commit();

	}

	@Override
	public final void onItemClick(int position) {
		// Appends the tapped image. For a third pick the count reads "(3)" and the strip scrolls
		// to position 2.
		selectedImages.add(currentImages.get(position));
		currentImages.get(position).selected = true;


		imageFragment.updateImages(currentImages);
		pickedAdapter.notifyDataSetChanged();
		countText.setText("(" + selectedImages.size() + ")");
		pickedRecyclerView.smoothScrollToPosition(selectedImages.size() - 1);

	}


	@Override
	public final void onRemove(int position) {
		// In mode 2 the preselected images can't be removed here; the toast tells the user to
		// remove them on the next screen.
		if (AppFlags.pickerMode == 2) {
			Toast.makeText(this, "Please Remove Image in next Activity", Toast.LENGTH_SHORT).show();
		} else {
			// Clears the flag before the removal, because both steps read
			// selectedImages.get(position).
			allImages.get(allImages.indexOf(selectedImages.get(position))).selected = false;
			imageFragment.updateImages(currentImages);
			// Removes by object, so the first equal entry is removed.
			selectedImages.remove(selectedImages.get(position));
			pickedAdapter.notifyDataSetChanged();
			countText.setText("(" + selectedImages.size() + ")");
		}
	}


	@Override
	public final void onItemLongClick(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
		builder.setView(dialogView);
		ImageView view = dialogView.findViewById(R.id.imageView);
		// Shows the long-pressed image full size in a dialog, loaded by Glide from the file path.
		Glide.with(this).load(currentImages.get(position).path).into(view);
		builder.show();

	}

	@Override
	public final void onCancel(int position) {
		// The position refers to the grid, not the strip, so the matching image is removed by
		// object.
		selectedImages.remove(currentImages.get(position));
		currentImages.get(position).selected = false;

		imageFragment.updateImages(currentImages);
		pickedAdapter.notifyDataSetChanged();
		countText.setText("(" + selectedImages.size() + ")");
	}

	@Override
	public void onBackPressed() {


		try {
			// Same flow as the back button in onClick, but only a NullPointerException falls
			// through to finishing.
			if (imageFragment.canGoBack() && imageFragment != null) {
				titleText = findViewById(R.id.titleappbar);
				titleText.setText(getString(R.string.pick_album));
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, albumFragment);
				fragmentTransaction.commit();
			} else {
				finish();
				ActivityTransitions.animateBack(this);
			}

		} catch (NullPointerException e) {
			finish();
			ActivityTransitions.animateBack(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes are ignored, and the picker stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 70:
					// Relays both extras unchanged to this activity's caller, the Image
					// parcelables under "IMAGE" and the path list under "IMAGE_ARR", then closes.
					ArrayList<Image> images = data.getExtras().getParcelableArrayList("IMAGE");
					Log.e("TAG", "wwwwwwwwwwwwwwwwwww--" + images.size());
					ArrayList<String> imagePaths = data.getStringArrayListExtra("IMAGE_ARR");
					Log.e("TAG", "wwwwwwwwwwwwwwwwwww-1111  -" + imagePaths.size());
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("IMAGE", images);
					resultIntent.putExtra("IMAGE_ARR", imagePaths);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();
					break;
			}
		}
	}

	@Override
	public void onResume() {
		// backNavigated works once per use: it is reset to 0 first, so a later resume doesn't
		// switch back to the album list again.
		if (AppFlags.backNavigated==1){
			AppFlags.backNavigated=0;

			// Returns to the album list only when a grid exists and reports it can go back.
			if (imageFragment != null && imageFragment.canGoBack() ) {
			titleText = findViewById(R.id.titleappbar);
			titleText.setText(getString(R.string.pick_album));
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, albumFragment);
			fragmentTransaction.commit();
		} }
			super.onResume();
	}

	@Override
	public void onDestroy() {
		// Leaving the picker without a result ends the "add photos" mode, so the next Create
		// starts a new slideshow.
		if (isFinishing()) {
			AppFlags.pickerMode = 0;
		}
		super.onDestroy();
	}
}
