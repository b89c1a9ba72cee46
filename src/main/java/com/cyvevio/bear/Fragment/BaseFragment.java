/*
 * Base class for the app's fragments. On creation each instance is handed to the leak watcher and
 * registered with the default event bus, and onDestroy unregisters it, so onEvent receives DDEvent
 * posts only between those two calls. getContext returns the application instance until onAttach
 * stores the host activity.
 */
package com.cyvevio.bear.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.d5.view.TitleBar;
import com.squareup.leakcanary.RefWatcher;
import com.ypy.eventbus.EventBus;

public class BaseFragment extends Fragment implements  View.OnClickListener {
    private Activity mContext;
    TitleBar mTitleBar;
    PopupWindow mLoadingDialog = null;
    TextView mTvEmpty;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RefWatcher refWatcher = DDApp.getRefWatcher(getActivity());
        refWatcher.watch(this);
        // This registration is paired with the unregister in onDestroy, so a subclass overriding
        // either method must call super.
        EventBus.getDefault().register(this);
    }

    @Override public Context getContext() {
        return mContext == null ? DDApp.getInstance() : mContext;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initData() {
    }

    @Override public void onClick(View v) {
    }

    public void onEvent(DDEvent event) {
    }

    public void finish() {
    }
}
