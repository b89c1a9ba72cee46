/* Stand-in for the PullToRefresh library's PullToRefreshBase: a LinearLayout holding the refreshable view; a drag past a threshold at either end calls the listener (no animation). */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 60;

    private final T mRefreshableView;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    private boolean mPullUpLoading;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context, attrs);
        // Only the refreshable view is added, unlike the library, which also shows header and
        // footer loading layouts while pulling.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void onPullUpRefreshComplete() {
        mPullUpLoading = false;
    }

    /** Calls onPullUpToRefresh once until onPullUpRefreshComplete. */
    protected void startPullUpLoading() {
        if (mPullUpLoading || mRefreshListener == null) {
            return;
        }
        mPullUpLoading = true;
        mRefreshListener.onPullUpToRefresh(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                float threshold = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (dy > threshold && mPullRefreshEnabled && mRefreshListener != null && isReadyForPullDown()) {
                    mRefreshListener.onPullDownToRefresh(this);
                } else if (-dy > threshold && mPullLoadEnabled && isReadyForPullUp()) {
                    startPullUpLoading();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
