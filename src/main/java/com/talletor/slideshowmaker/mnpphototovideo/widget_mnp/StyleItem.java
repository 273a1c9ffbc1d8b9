package com.talletor.slideshowmaker.mnpphototovideo.widget_mnp;

/** One entry of the filter menu: its thumbnail, its label and the style it stands for. */
public class StyleItem {
    public final int icon;
    public final String name;
    /**
     * This is what picking the entry selects; icon and name only label it.
     */
    public final StyleKind kind;

    public StyleItem(int icon, String name, StyleKind kind) {
        this.icon = icon;
        this.name = name;
        this.kind = kind;
    }
}
