/*
 * Runs Runnables on the main looper, at once or after a delay, and returns the shared application
 * Context. Each post builds a new main-looper Handler, so it can be called from any thread.
 */
package com.sq.sdk.tool.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrelia.common.util.SqApplicationUtils;

/**
 * Posts work to the main (UI) thread.
 */
public class SqThreadHelper {

    public static void postRunInUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static Context getContext() {
        return SqApplicationUtils.getInstance().getContext();
    }
}
