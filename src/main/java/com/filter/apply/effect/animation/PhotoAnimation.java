package com.filter.apply.effect.animation;

/**
 * Changes what a photo shows as its segment progresses from 0 to 1.
 */
public abstract class PhotoAnimation {
    public abstract void apply(float progress);
}
