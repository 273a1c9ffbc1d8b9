/*
 * Holds the ARGB colour, opaque white by default, and the width GlCanvas.drawLine uses.
 */
package com.filter.apply.render;

/**
 * Paint for GlCanvas.drawLine.
 */
public final class LinePaint {
    public int color = 0xffffffff;
    public float lineWidth = 1f;
}
