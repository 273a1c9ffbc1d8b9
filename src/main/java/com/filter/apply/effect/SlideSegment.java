/*
 * Transition that draws the next page still and slides the previous page off over it, in a
 * direction chosen by mode 7 to 10. Progress is eased with a decelerating curve, and the
 * background is filled with the previous page's colour first.
 */
package com.filter.apply.effect;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.filter.apply.render.GlCanvas;

public final class SlideSegment extends TransitionSegment<ViewEffect,ViewEffect> {
	public static int MODE_PUSH = 1;
	public static int MODE_NONE = 0;
	
	private int mode;
	
	private float startScale = 1f;
	
	private float endScale = 0.7f;
	
	
	private TimeInterpolator interpolator = new DecelerateInterpolator(1f);
	
	public SlideSegment(int mode,int duration) {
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
		// Next is drawn first and unmoved, so the previous page covers it and uncovers it as it
		// moves away.
		next.drawContent(c, 1f);
		c.restore();
		// modes 7 to 10 select the direction in which the previous page slides out
		if(mode==7) {
			c.save();
			// At task 0.5 on a 1000 pixel height the previous page is 500 pixels up.
			c.translate(0, -task*bounds.height());
			previous.drawContent(c, 1f);
			c.restore();
		}else if(mode==8) {
			c.save();
			// Mode 8 moves the previous page down by the eased fraction of the height.
			c.translate(0, task*bounds.height());
			previous.drawContent(c, 1f);
			c.restore();
		} else if(mode==9) {
			c.save();
			// Mode 9 moves it left, and mode 10 below moves it right, by the eased fraction of the
			// width.
			c.translate(-task*bounds.width(), 0);
			previous.drawContent(c, 1f);
			c.restore();
		} else if(mode==10) {
			c.save();
			c.translate(task*bounds.width(), 0);
			previous.drawContent(c, 1f);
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
