/*
 * Thin static wrappers over android.util.Log: debug and info take the caller's tag, while trace
 * logs at verbose level under the fixed tag AppLog.
 */
package com.QuariDex.VideoMakerFrame.utils;

import android.util.Log;

/**
 * The app's log lines, over android.util.Log.
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }
}
