package com.cyvevio.d5.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Title bar view of the library.
 */
public class TitleBar extends LinearLayout {

    /**
     * The two-argument constructor lets layout XML inflate this view.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
