/*
 * Holds one label string displayed by TextItemAdapter's spinner rows.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

public final class TextItem {

	public String text;
	public TextItem(String text) {
		this.text = text;
	}
}
