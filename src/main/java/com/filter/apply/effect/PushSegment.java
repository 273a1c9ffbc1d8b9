/*
 * Transition in which the next and previous pages move together in one direction over a fill of
 * the previous page's background colour. Progress is eased with a decelerating curve, and modes 11
 * to 14 choose the direction; any other mode draws only the fill. prepare() readies the next
 * page's texture before drawing.
 */
package com.filter.apply.effect;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.filter.apply.render.GlCanvas;

/**
 * Push operation rendering
 * 
 */
public final class PushSegment extends TransitionSegment<ViewEffect,ViewEffect> {
	public static int MODE_PUSH = 1;
	public static int MODE_NONE = 0;
	
	/**
	 * Current mode
	 */
	private int mode;
	
	
	private float startScale = 1f;
	
	
	private float endScale = 0.7f;
	
	
	/**
	 * With factor 1 the curve is 1-(1-t)^2, so a progress of 0.5 is drawn as 0.75.
	 */
	private TimeInterpolator interpolator = new DecelerateInterpolator(1f);
	
	public PushSegment(int mode,int duration) {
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
		// modes 11 to 14 select the direction in which both pages move
		if(mode==11) {
			c.save();
			// Next starts one height above and comes down to rest, while previous moves down by
			// the same amount. At eased 0.5 on a 1000 pixel height, next is at -500 and previous
			// at +500.
			c.translate(0, -(1-task)*bounds.height());
			next.drawContent(c, 1f);
			c.restore();
			c.save();
			c.translate(0, task*bounds.height());
			previous.drawContent(c, 1f);
			c.restore();
		} else if(mode==12) {
			c.save();
			// Mirror of mode 11: next rises from below while previous moves up out.
			c.translate(0, (1-task)*bounds.height());
			next.drawContent(c, 1f);
			c.restore();
			c.save();
			c.translate(0, -task*bounds.height());
			previous.drawContent(c, 1f);
			c.restore();
		}else if(mode==13) {
			c.save();
			// Next enters from the right while previous leaves to the left, always one width
			// apart.
			c.translate((1-task)*bounds.width(), 0);
			next.drawContent(c, 1f);
			c.restore();
			c.save();
			c.translate(-task*bounds.width(), 0);
			previous.drawContent(c, 1f);
			c.restore();
		}else if(mode==14) {
			c.save();
			// Next enters from the left while previous leaves to the right.
			c.translate(-(1-task)*bounds.width(), 0);
			next.drawContent(c, 1f);
			c.restore();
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
