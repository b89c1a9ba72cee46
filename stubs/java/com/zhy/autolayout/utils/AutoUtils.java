/* Stand-in for AutoLayout's AutoUtils: the layouts are written in dp, so autoSize does no scaling. */
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    /**
     * Unlike AutoLayout, which rescales the view, this changes nothing.
     */
    public static void autoSize(View view) {
        // sizes already come from dp values; nothing to rescale
    }
}
