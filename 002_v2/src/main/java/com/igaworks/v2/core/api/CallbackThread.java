/*
 * A HandlerThread that creates its Handler on first use and posts, delays or removes runnables on
 * its own Looper.
 */
package com.igaworks.v2.core.api;

import android.os.Handler;
import android.os.HandlerThread;

public class CallbackThread extends HandlerThread {
    private Handler handler;

    public CallbackThread(String tag) {
        super(tag);
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler. getLooper returns null
     * until start() has run, so the thread must be started before the first post.
     */
    private synchronized void initHandler() {
        if (handler == null) {
            handler = new Handler(this.getLooper());
        }
    }

    /**
     * This returns null until post, postDelayed or cancel has run once.
     */
    Handler getHandler() {
        return handler;
    }

    public void post(Runnable runnable) {
        initHandler();
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        initHandler();
        handler.postDelayed(runnable, delayMillis);
    }

    public void cancel(Runnable runnable) {
        initHandler();
        handler.removeCallbacks(runnable);
    }
}
