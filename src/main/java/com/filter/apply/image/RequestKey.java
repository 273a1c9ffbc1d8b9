package com.filter.apply.image;

/**
 * 请求标识
 */
public final class RequestKey {

    /**
     * Never read in the shown code.
     */
    public String label;

}
