/*
 * Contract for a timed animation that can be started, stopped and resumed, reporting its phases to
 * one listener.
 */
package com.filter.apply.animation;

/**
 * 动画驱动
 */
public interface AnimationDriver {

    /**
     * 开启动画
     */
    void start();

    /**
     * 设置监听
     * @param listener Listener
     */
    void setListener(Listener listener);

    /**
     * 暂停动画
     */
    void stop();

    /**
     * Phase callbacks: start, resume after a stop, the end that follows a stop, progress, and
     * finish.
     */
    interface Listener {

        void onStart();

        void onResume();

        void onPausedEnd();

        void onProgress(int progress);

        void onFinish();
    }
}
