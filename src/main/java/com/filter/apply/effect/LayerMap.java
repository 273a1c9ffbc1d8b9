/*
 * Loads every selected request into its own Viewport keyed by that request, and counts each
 * result, loaded or failed, for the current selection only. Once the count matches the number of
 * viewports, it calls the callback, then calls prepare() only if every viewport got a texture. The
 * listener methods are called by each ImageRequest started in loadPhoto().
 */
package com.filter.apply.effect;

import android.graphics.Bitmap;

import com.filter.apply.graphics.BitmapUtils;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.render.Texture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Effect that loads every selected image into its own viewport
 *
 */
public abstract class LayerMap extends FrameEffect implements ImageRequest.Listener{
	
	/**
	 * Viewport of each selected image request
	 */
	protected Map<ImageRequest, Viewport> viewports = new HashMap<ImageRequest, Viewport>();
	
	/**
	 * Results counted for the current selection; setInputs and loadPhoto both reset it.
	 */
	private int loadedCount;

	public LayerMap() {
		super();
	}
	
	public LayerMap(int duration) {
		this.duration = duration;
	}
	
	@Override
	public void setInputs(List<ImageRequest> inputs) {
		super.setInputs(inputs);
		loadedCount = 0;
	}

	@Override
	public void loadPhoto() {
		// All viewports exist before any load starts, so a result arriving during the second loop
		// finds its entry and is compared against the full count.
		viewports.clear();
		for(ImageRequest req : selected) {
			viewports.put(req, new Viewport());
		}
		loadedCount = 0;
		for(ImageRequest req : selected) {
			req.startLoad(ImageRequest.STATE_DECODED,this);
		}
	}

	@Override
	public void release() {
		for(Viewport vp : viewports.values()) {
			if(vp.texture!=null) {
				vp.texture.release();
				vp.texture = null;
			}
		}
	}

	@Override
	public final void onBitmapLoaded(ImageRequest request, Bitmap bitmap) {
		Viewport photo = viewports.get(request);
		if(photo == null)return;
		// Counted after the lookup, so a stale request from an earlier selection is not counted.
		loadedCount++;
		if(BitmapUtils.isValid(bitmap)) {
			photo.texture = new Texture(bitmap);
			photo.bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// Fits the new image to the effect's current bounds; setBounds refits all of them
			// later.
			photo.updateDisplayBounds(bounds);
		}
		checkAllLoaded();
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		for(Viewport vp : viewports.values()) {
			vp.updateDisplayBounds(bounds);
		}
	}
	
	
	/**
	 * For example, with 3 viewports, 2 loaded and 1 failed make the count 3: the callback fires
	 * but prepare() is skipped, since one texture is null.
	 */
	private void checkAllLoaded() {
		if(loadedCount != viewports.size()) return;
		boolean success = true;
		for(Viewport vp : viewports.values()) {
			if(vp.texture == null) {
				success = false;
				break;
			}
		}
		if(callback != null) 
			callback.onComplete();
		if(success) {
			prepare();
		}
	}

	@Override
	public final void onReady(ImageRequest request) {
		
	}

	@Override
	public final void onFailed(ImageRequest request) {
		// Like a load, a failure counts only for a request of the current selection.
		if(!viewports.containsKey(request))return;
		loadedCount ++;
		checkAllLoaded();
	}
	
	/**
	 * True only when every viewport's texture reports ready; an empty map yields true.
	 */
	@Override
	protected boolean isReady() {
		for(Viewport vp : viewports.values()) {
			if(!vp.isTextureReady()) return false;
		}
		return true;
	}
	
}
