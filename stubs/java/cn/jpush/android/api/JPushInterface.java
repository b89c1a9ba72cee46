/* Stand-in for the JPush SDK's JPushInterface: push is not connected; calls are only logged. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static void init(Context context) {
        // Only logs, unlike the SDK, which starts push.
        Log.d(TAG, "init (stand-in, no push service)");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }
}
