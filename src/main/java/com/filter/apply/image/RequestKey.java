package com.filter.apply.image;

/**
 * 请求标识
 */
public final class RequestKey {

    /**
     * The text a TextEffect shows.
     */
    public String label;

}
