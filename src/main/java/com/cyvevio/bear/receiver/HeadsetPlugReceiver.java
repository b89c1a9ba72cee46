/*
 * Turns a headset unplug broadcast into a DDEvent(13) on the EventBus. Other actions, the sticky
 * replay at registration, and plug-in events are ignored.
 */
package com.cyvevio.bear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvevio.bear.core.DDEvent;
import com.ypy.eventbus.EventBus;

/**
 * 耳机拔出时发 DDEvent(13)，播放页收到后暂停
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // 注册时系统会立即补发当前状态（粘性广播），那不是一次拔出
        if (isInitialStickyBroadcast()) {
            return;
        }
        // state is 0 for unplugged and 1 for plugged; -1 is the default when the extra is absent,
        // so nothing is posted in that case.
        if (intent.getIntExtra("state", -1) == 0) {
            EventBus.getDefault().post(new DDEvent(13));
        }
    }
}
