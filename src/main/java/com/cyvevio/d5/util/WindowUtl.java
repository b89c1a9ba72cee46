package com.cyvevio.d5.util;

import android.content.Context;
import android.content.res.Resources;

public class WindowUtl {

    /**
     * Height in px of the system navigation bar, 0 when the system defines none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no resource by that name.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
