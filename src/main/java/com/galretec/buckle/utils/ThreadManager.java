/*
 * Gives out Handlers bound to the main thread's Looper.
 */
package com.galretec.buckle.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具: 主线程的 Handler
 */
public class ThreadManager {

    private ThreadManager() {
    }

    public static Handler getMainHandler() {
        // Each call makes a new Handler, so removeCallbacks on one does not cancel posts made
        // through another.
        return new Handler(Looper.getMainLooper());
    }
}
