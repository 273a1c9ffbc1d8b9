package com.talletor.slideshowmaker.mnpphototovideo.widget_mnp;

import com.filter.apply.MovieFactory;

/** One entry of the transition menu: its icon, its label and the movie type it builds. */
public class ToolOption {
    public final int icon;
    public final String name;
    /**
     * Given to MovieFactory.create as the type to build; icon and name only label it.
     */
    public final MovieFactory.MovieType type;

    public ToolOption(int icon, String name, MovieFactory.MovieType type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }
}
