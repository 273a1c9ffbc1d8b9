/*
 * Transition in which the previous page fades out and shrinks from scale 1 to 0.7, while the next
 * page slides in over it. Progress is eased with a decelerating curve, and MODE_PUSH brings the
 * next page up from below while any other mode brings it in from the right.
 */
package com.filter.apply.effect;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.filter.apply.render.GlCanvas;

public final class ZoomSegment extends TransitionSegment<ViewEffect,ViewEffect> {
	public static int MODE_PUSH = 1;
	public static int MODE_NONE = 0;
	
	private int mode;
	
	
	private float startScale = 1f;
	
	
	private float endScale = 0.7f;
	
	
	private TimeInterpolator interpolator = new DecelerateInterpolator(1f);
	
	public ZoomSegment(int mode,int duration) {
		this.mode = mode;
		setDuration(duration);
	}
	
	@Override
	public void prepare() {
		next.prepareTexture();
	}

	
	@Override
	public void draw(GlCanvas c,float task) {
		task = interpolator.getInterpolation(task);
		c.fillRect(0,0,bounds.width(),bounds.height(), previous.getBackgroundColor());

		c.save();
		c.setAlpha(1-task);
		// Linear in eased progress: at 0.5 the scale is 1 + (0.7-1)*0.5 = 0.85.
		float scale = startScale + (endScale - startScale) * task;
		previous.drawContent(c, scale);
		c.restore();

			// Only the value 1 slides vertically; every other mode value slides horizontally.
			if(mode==MODE_PUSH) {
				c.save();
				c.translate(0, (1-task)*bounds.height());
				next.drawContent(c, 1f);
				c.restore();
			}else {
				c.save();
				c.translate((1-task)*bounds.width(), 0);
				next.drawContent(c, 1f);
				c.restore();
			}

	}

	@Override
	public void loadPhoto() {
		super.loadPhoto();
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
	}
}
