package com.cyvevio.d5.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the library, inflated from layouts.
 */
public class DTextView extends TextView {

    /**
     * Only the layout-inflation constructor exists, so code cannot create it from a Context alone.
     */
    public DTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
