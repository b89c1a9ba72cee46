/* Stand-in for the "way" util library's L: error logging under one fixed tag. */
package com.way.util;

import android.util.Log;

public class L {

    private static final String TAG = "way";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
