package com.talletor.slideshowmaker.mnpphototovideo;

import android.app.Activity;

import com.filter.apply.render.GLTextureView;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.StyleItem;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MusicItem;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.ToolOption;

import java.util.List;

/**
 * The editor screen as MovieController sees it; implementations supply the GL preview surface, the
 * host activity and take the three menus' item lists.
 */
public interface EditorView {
	/**
	 * The flags of its GLThread are read and written under GLTextureView.getThreadManager().
	 */
	GLTextureView getGlView();

	public void setTransferItems(List<ToolOption> items);

	Activity getActivity();

	public void setFilterItems(List<StyleItem> items);

	public void setMusicItems(List<MusicItem> items);
}
