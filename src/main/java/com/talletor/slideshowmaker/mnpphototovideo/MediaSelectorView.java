package com.talletor.slideshowmaker.mnpphototovideo;

import android.app.Activity;

import com.filter.apply.render.GLTextureView;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.StyleItem;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.MusicItem;
import com.talletor.slideshowmaker.mnpphototovideo.widget_mnp.ToolOption;

import java.util.List;

/**
 * Contract between the media selection screen and whatever fills it; implementations supply the GL
 * preview surface, the host activity and the three item lists.
 */
public interface MediaSelectorView {
	GLTextureView getGlView();

	public void setSlides(List<ToolOption> slides);

	Activity getActivity();

	public void setPhotos(List<StyleItem> photos);

	public void setVideos(List<MusicItem> videos);
}
