/*
 * Gives every activity a shared base: a context field, a short findViewById helper, and empty
 * onClick and onEvent handlers, so a subclass can pass itself as the click listener and override
 * only the cases it needs.
 */
package com.cyvevio.bear.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.cyvevio.bear.core.DDEvent;
import com.ypy.eventbus.EventBus;

/**
 * 所有页面的基类：子类在 setContentView 之后自行调用 initView；
 * 从 onCreate 到 onDestroy 接收 EventBus 事件，被其它页面盖住时也能收到
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Activity mContext;
    protected PopupWindow mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register in onCreate, so a destroyed activity is no longer
        // held or called by the bus.
        EventBus.getDefault().unregister(this);
    }

    protected abstract void initView();

    protected void initData() {
    }

    protected View $(int id) {
        return findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    public void onEvent(DDEvent event) {
    }
}
