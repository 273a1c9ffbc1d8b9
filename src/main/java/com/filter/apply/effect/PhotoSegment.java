/*
 * Shows one image with a scale animation. loadPhoto() asks the first selected request for a
 * decoded bitmap, and a valid bitmap becomes a fresh Viewport in state before prepare() runs.
 * prepare() fits the display bounds and builds a ScaleAnimation from startValue to endValue, which
 * draw() applies before drawing the texture.
 */
package com.filter.apply.effect;

import android.graphics.Bitmap;

import com.filter.apply.effect.animation.PhotoAnimation;
import com.filter.apply.effect.animation.ScaleAnimation;
import com.filter.apply.graphics.BitmapUtils;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.render.GlCanvas;
import com.filter.apply.render.Texture;

/**
 * Picture rendering
 * 
 */
public final class PhotoSegment extends ImageSegment{

	private float startValue = 1;
	
	private float endValue = 1;
	
	private PhotoAnimation animation;
	
	/**
	 * startValue and endValue are handed to ScaleAnimation as the scale at the start and end of
	 * progress.
	 */
	public PhotoSegment(int duration,float startValue,float endValue) {
		this.duration = duration;
		this.startValue = startValue;
		this.endValue = endValue;
	}

	/** Loads through load(), whose listener sets up the zoom in prepare(). */
	@Override
	public void start() {
		load();
	}

	@Override
	public void loadPhoto() {
		ImageRequest photo = firstSelected();
		// Requires a selection; load must have selected at least one request before this runs.
		if(photo == null) throw new NullPointerException("PhotoData is null");
		photo.startLoad(ImageRequest.STATE_DECODED,new PhotoLoadListener(this));
	}
	
	@Override
	public void prepare() {
		// Needs state to be set, which the load listener does just before calling this.
		state.updateDisplayBounds(bounds);
		this.animation = new ScaleAnimation(state.bounds, state.displayBounds, bounds, startValue, endValue);
		prepared = true;
	}

	@Override
	public void draw(GlCanvas c, float task) {
		if(!prepared) return;
		// Applied before drawing so that each frame uses the scale for this progress.
		animation.apply(task);
		if(state != null && state.texture != null) {
			c.drawTexture(state.texture, state.displayBounds, bounds);
		}
	}

	@Override
	public int getType() {
		return 1;
	}

	final class PhotoLoadListener extends ImageRequest.EmptyListener {
		
		private PhotoSegment segment;

		public PhotoLoadListener(PhotoSegment segment) {
			this.segment = segment;
		}

		@Override
		public final void onBitmapLoaded(ImageRequest request, Bitmap bitmap) {
			if(BitmapUtils.isValid(bitmap)) {
				segment.state = new Viewport();
				segment.state.texture = new Texture(bitmap);
				segment.state.bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// Display bounds start at the full bitmap size, then prepare() refits them to the
				// effect bounds.
				segment.state.displayBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				segment.prepare();
			}
			// The callback fires for an invalid bitmap too; prepare() is not called then.
			if(segment.callback != null) 
				segment.callback.onComplete();
		}

	}

}
