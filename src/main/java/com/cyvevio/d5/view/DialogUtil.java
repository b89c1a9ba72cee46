package com.cyvevio.d5.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogUtil {

    /**
     * A full-screen focusable popup with a spinner and msg centred on a translucent background.
     * The caller shows it with showAtLocation and closes it with dismiss.
     */
    public static PopupWindow createLoadingDialog2(Context context, String msg) {
        FrameLayout root = new FrameLayout(context);
        // ARGB 0x99000000 is black at alpha 0x99 (153 of 255, about 60%), so the screen behind
        // stays faintly visible.
        root.setBackgroundColor(0x99000000);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        // Gravity.CENTER in the FrameLayout params centres the spinner and text box in the
        // full-screen root.
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ProgressBar progress = new ProgressBar(context);
        box.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        // Converts 10 dp to pixels. At density 2.0 this gives 20 px, and the cast drops any
        // fraction.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        // No bottom padding. The padding only spaces the text from the spinner above and from the
        // sides.
        text.setPadding(pad, pad, pad, 0);
        box.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The last argument makes the popup focusable, so it takes key events before the activity
        // does.
        PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // a background lets the back key close the popup on older platforms too
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popup;
    }
}
