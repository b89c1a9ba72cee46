/*
 * Writes debug messages to logcat under the fixed tag DL.
 */
package com.cyvevio.d5.util;

import android.util.Log;

/**
 * Debug log.
 */
public class DL {

    private static final String TAG = "DL";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
