package com.talletor.slideshowmaker.mnpphototovideo.widget_mnp;

/** The colour styles the editor's filter menu offers. */
public enum StyleKind {
    /**
     * Renaming a constant can break name lookups, like StyleFilter.of("WARM").
     */
    NONE, BLACK_WHITE, SNOW, COOL, WATER_COLOR, WARM, WINTER, VINTAGE, ELEGANT, EMBOSS
}
