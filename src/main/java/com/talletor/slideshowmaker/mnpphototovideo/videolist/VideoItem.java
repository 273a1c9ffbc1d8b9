/*
 * Holds one listed video's file path, thumbnail path and selection flag.
 */
package com.talletor.slideshowmaker.mnpphototovideo.videolist;

public final class VideoItem {
	String path;
	String thumbnailPath;
	boolean selected;
}
