/* Stand-in for the Sina video SDK's VDVideoControlPanelContainer: the control bar layout nested in the player. */
package com.sina.sinavideo.sdk.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VDVideoControlPanelContainer extends RelativeLayout {

    public VDVideoControlPanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
