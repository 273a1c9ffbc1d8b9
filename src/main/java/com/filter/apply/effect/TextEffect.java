/*
 * Group effect with a frame layer and a text layer, timed by the label of the first request's key.
 * Each started block of 15 characters gets 3000 ms, and an empty label gets 2000 ms. A 700 ms tail
 * follows, and both layers get the fraction at which the text time ends. The label is set both
 * when inputs are given and after each load, from the first selected request.
 */
package com.filter.apply.effect;

import android.text.TextUtils;

import com.filter.apply.effect.layer.FrameLayer;
import com.filter.apply.effect.layer.Layer;
import com.filter.apply.effect.layer.TextLayer;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.RequestKey;
import com.filter.apply.render.GlCanvas;

import java.util.List;

/**
 * Some effect with text
 * 
 */
public final class TextEffect extends EffectGroup {
	private int textDuration;
	private String text;
	private FrameLayer frameLayer;
	private TextLayer textLayer;
	private float endFraction;

	public TextEffect() {
		super();
		// Makes load() invalidate the movie after each loadPhoto().
		movieDirty = true;
	}

	@Override
	public void draw(GlCanvas c, float task) {
		super.draw(c, task);
	}

	@Override
	public void loadPhoto() {
		super.loadPhoto();
		// The selection can differ from the inputs, so the label is taken again from the first
		// selected request.
		setText(selected!=null && selected.size()>0 ? selected.get(0).key :null);
	}

	@Override
	public void setInputs(List<ImageRequest> inputs) {
		super.setInputs(inputs);
		setText(this.inputs!=null && this.inputs.size()>0 ?this.inputs.get(0).key : null);
	}

	private void setText(RequestKey key) {
		this.text = key == null ? null : key.label;
		if (TextUtils.isEmpty(this.text)) {
			this.textDuration = 2000;
		} else {
			// Rounds the length up to whole blocks: 20 characters give 1+1 = 2 blocks, so 6000 ms,
			// while 15 give exactly 3000.
			int step = 3000;
			int chars = 15;
			this.textDuration = 
					(this.text.length() / chars + (this.text.length() % chars == 0 ? 0 : 1))
							* step;

		}
		
		int disabledDuration = 700;
		// The frame and text layers end where the text time ends, leaving the last 700 ms; 6000
		// gives about 0.896.
		endFraction = ((float)textDuration )/(textDuration+disabledDuration);
		// frameLayer and textLayer are created by createLayers, which must run before setInputs or
		// loadPhoto call this.
		frameLayer.endFraction = endFraction;
		
		
		textLayer.endFraction = endFraction;
		textLayer.setText(this.text);
	}

	@Override
	public int getDuration() {
		// Ignores the duration field; before any label is set, textDuration is 0 and this returns
		// 700.
		return textDuration + 700;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	protected Layer[] createLayers() {
		this.frameLayer = new FrameLayer();
		this.textLayer = new TextLayer();
		return new Layer[] { this.frameLayer, this.textLayer };
	}
	
	@Override
	public boolean isOpaque() {
		return true;
	}

}
