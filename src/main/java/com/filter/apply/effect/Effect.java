/*
 * Base for a timed element that draws onto a canvas of type T at a progress value passed to
 * draw(). activate() starts loading once until stop() clears the flag, and start() calls load().
 * load() calls the callback and stops when isReady() holds; otherwise it fills selected from the
 * inputs or the selector, then calls the subclass's loadPhoto(). Subclasses report completion
 * through callback and set prepared in prepare(), and tryRelease() only releases while releasable
 * is true.
 */
package com.filter.apply.effect;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.filter.apply.Movie;
import com.filter.apply.selection.DefaultSelector;
import com.filter.apply.selection.SelectorStrategy;
import com.filter.apply.image.ImageRequest;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draw single element
 *
 */
public abstract class Effect<T> {

	/**
	 * Replaced in place by setInputs, so the list object itself never changes.
	 */
	public List<ImageRequest> inputs = new ArrayList<ImageRequest>();
	/**
	 * Working set read by loadPhoto(); load() rebuilds it only when inputs is non-empty, so with
	 * no inputs the previous selection stays.
	 */
	protected List<ImageRequest> selected = new ArrayList<ImageRequest>();

	protected boolean prepared;
	/**
	 * When true, load() invalidates the movie after loadPhoto(), so movie must be set by then.
	 */
	protected boolean movieDirty = false;

	protected RectF bounds = new RectF();
	protected Movie movie;
	protected Movie.Timeline timeline;
	protected ReadyListener readyListener;
	/** True from activate() until stop(). */
	protected boolean active;
	public boolean released;
	protected int duration;
	protected Callback callback;
	/**
	 * While false, tryRelease() does nothing; ExpandingWipeSegment clears it on the effect beneath
	 * it for as long as it runs.
	 */
	public boolean releasable = true;

	protected SelectorStrategy selector = new DefaultSelector();


	public final void setMovie(Movie movie) {
		this.movie = movie;
		// The timeline is cached from the movie, and a null movie clears both.
		this.timeline = movie == null ? null : movie.timeline;
	}

	/** Starts loading once; the renderer calls it ahead of the segment's time. */
	public void activate() {
		if(active) return;
		active = true;
		start();
	}

	public void start() {
		load();
	}

	public void stop() {
		active = false;
		end();
	}

	public boolean extendsIntoNext() {
		return false;
	}

	/** Photos this effect wants. */
	public int getCount() {
		return 1;
	}

	public final void setReadyListener(ReadyListener readyListener) {
		this.readyListener = readyListener;
	}

	public int getDuration() {
		return duration;
	}

	public void end() {}

	public boolean isOpaque() {
		return false;
	}

	protected abstract void loadPhoto();

	public abstract void release();

	/**
	 * Returns this so calls can be chained after construction.
	 */
	public final Effect setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public abstract int getType();

	protected abstract boolean isReady();

	public final void load() {
		// An already loaded effect skips selection and loadPhoto() entirely, and only reports
		// completion.
		if(isReady()) {
			if(callback != null) {
				callback.onComplete();
			}
			return;
		}

		if(inputs != null && inputs.size() != 0) {
			boolean inputsReady = true;
			for(ImageRequest req : inputs) {
				// States below READ mean an input is not usable yet, so the selector chooses
				// substitutes instead of the whole list.
				if(req.getState() < ImageRequest.STATE_READ) {
					inputsReady = false;
					break;
				}
			}
			// Cleared first so that repeated loads don't pile up duplicates.
			selected.clear();
			if(inputsReady) {
				selected.addAll(inputs);
			}else {
				selected.addAll(selector.select(movie, this));
			}
		}
		loadPhoto();
		// Runs after loadPhoto(), so the movie is invalidated once the new load has been started.
		if(movieDirty) {
			movie.invalidate();
		}
	}

	public abstract void prepare();

	public abstract void draw(T canvas, float task);

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	public void setInputs(List<ImageRequest> inputs) {
		this.inputs.clear();
		this.inputs.addAll(inputs);
	}

	public final ImageRequest firstSelected() {
		if(selected.size()>0) {
			return selected.get(0);
		}
		return null;
	}

	public final void tryRelease() {
		if(!releasable)return;
		release();
	}

	public final void setLoadListener(Callback callback) {
		this.callback = callback;
	}

	public final Bitmap captureBitmap() {
		// Sizes are truncated from the float bounds, and pixels are read from the framebuffer
		// origin.
		int width = (int) bounds.width();
		int height = (int) bounds.height();
		int bitmapBuffer[] = new int[width * height];
		IntBuffer intBuffer = IntBuffer.allocate(width
				* height);

		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, intBuffer);
		int array[] = intBuffer.array();
		// Re-arrange color data row.
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int pix = array[i * width + j];
				bitmapBuffer[(height - i - 1) * width + j] =  pix;
			}
		}


		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(IntBuffer.wrap(bitmapBuffer));
		return bitmap;
	}

	public interface ReadyListener {
		void onReady();
	}

	public interface Callback {
		public void onComplete();
	}
	
}
