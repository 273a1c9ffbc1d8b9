/*
 * Loads a bitmap from a resource id, a file path or an HTTP address. startLoad decides by current
 * state: an already decoded request answers at once on the caller's thread, a STATE_READ target on
 * an undecoded request answers at once without loading, and a STATE_DECODED target submits decode
 * to a shared thread pool. The worker sets the resulting state and posts listener calls to the
 * main thread through handler.
 */
package com.filter.apply.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uri解析的支持的Request, 支持drawable, file path, url
 */
public final class UriImageRequest extends ImageRequest {
    /**
     * The requests share one pool of four threads.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Bound to the main looper, so listener calls from the worker thread run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the application context, so a queued request keeps no shorter-lived context alive.
     */
    private Context context;

    @Override
    public final void startLoad(final int targetState, final Listener listenerRef) {
        // Stored before any check because the running worker reads this field, not its argument,
        // so a call made during decoding still changes the final state and callbacks.
        this.targetState = targetState;
        if (state == STATE_INITIALIZING) {
            return;
        }
        // STATE_DECODING has no case, so a call during decoding only updates targetState.
        switch (state) {
            case STATE_NONE:
            case STATE_READY:
                // A failed or reset request is read again, as a new one is.
            case STATE_READ:
                if (targetState == STATE_DECODED) {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            state = STATE_DECODING;
                            bitmap = decode(url);
                            if (bitmap != null) {
                                // If targetState was lowered to STATE_READ meanwhile, the bitmap
                                // is kept but state stays READ, so a later DECODED request decodes
                                // again.
                                if (UriImageRequest.this.targetState == STATE_READ) {
                                    state = STATE_READ;
                                } else if (UriImageRequest.this.targetState == STATE_DECODED) {
                                    state = STATE_DECODED;
                                }
                                if (listenerRef != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Read when the posted task runs on the main thread; a
                                            // DECODED target gets both onReady and onBitmapLoaded,
                                            // in that order.
                                            if (UriImageRequest.this.targetState >= STATE_READ) {
                                                listenerRef.onReady(UriImageRequest.this);
                                            }
                                            if (UriImageRequest.this.targetState == STATE_DECODED) {
                                                listenerRef.onBitmapLoaded(UriImageRequest.this, bitmap);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // STATE_NONE lets a later startLoad decode again, which the retry
                                // in LoadScheduler.onFailed depends on.
                                state = STATE_NONE;
                                if (listenerRef != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listenerRef.onFailed(UriImageRequest.this);
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else if (targetState == STATE_READ) {
                    if (listenerRef != null) {
                        // Answered synchronously on the caller's thread, with nothing loaded.
                        listenerRef.onReady(this);
                    }
                }
                break;
            case STATE_DECODED:
                if (targetState == STATE_DECODED) {
                    if (listenerRef != null) {
                        // Reuses the stored bitmap without decoding again.
                        listenerRef.onBitmapLoaded(this, getBitmap());
                    }
                } else if (targetState == STATE_READ) {
                    if (listenerRef != null) {
                        listenerRef.onReady(this);
                    }
                }
                break;
        }
    }

    public UriImageRequest(Context context, String uri) {
        super(uri);
        this.context = context.getApplicationContext();
    }

    final Bitmap decode(String uriStr) {
        Bitmap bitmap = null;
        if (uriStr.startsWith("drawable://")) {
            int resId = Integer.parseInt(uriStr.substring(11));
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } else if (uriStr.startsWith("file://")) {
            bitmap = BitmapFactory.decodeFile(uriStr.substring(7));
        } else if (uriStr.startsWith("http")) {
            // Matches any address starting with http, https included; connection or decode errors
            // are printed and leave bitmap null, which startLoad treats as failure.
            InputStream is = null;
            try {
                URL myFileUrl = new URL(uriStr);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Anything else is read as a plain file path; BitmapFactory returns null when it
            // cannot decode.
            bitmap = BitmapFactory.decodeFile(uriStr);
        }
        return bitmap;
    }

}
