/* Stand-in for the Sina video SDK's VDVideoView: a plain player that keeps its list, tracks the current entry and play state, and draws a dark frame with the current title. */
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

public class VDVideoView extends FrameLayout {
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VDVideoListInfo mListInfo;
    private VDVideoInfo mCurrent;
    private boolean mPlaying;
    private boolean mResumeOnResume;

    public VDVideoView(Context context) {
        super(context);
        init();
    }

    public VDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(0xFF1E1E28);
        setWillNotDraw(false);
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    /** Keeps the list object itself: entries added later are playable. */
    public void open(Context context, VDVideoListInfo listInfo) {
        mListInfo = listInfo;
        mCurrent = null;
        mPlaying = false;
        invalidate();
    }

    public void play(int index) {
        if (mListInfo == null || index < 0 || index >= mListInfo.getVideoListSize()) {
            return;
        }
        // Unlike the SDK player, which streams the entry's address, this stub only records the
        // entry, sets the playing flag and redraws its title; nothing is loaded or decoded.
        mCurrent = mListInfo.getVideoInfo(index);
        mPlaying = true;
        mResumeOnResume = false;
        invalidate();
    }

    public void onPause() {
        mResumeOnResume = mPlaying;
        mPlaying = false;
    }

    public void onResume() {
        if (mResumeOnResume && mCurrent != null) {
            mPlaying = true;
        }
        mResumeOnResume = false;
    }

    public void release(boolean isOnlyReleaseView) {
        mPlaying = false;
        mResumeOnResume = false;
    }

    public VDVideoInfo getCurrentVideo() {
        return mCurrent;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurrent != null && mCurrent.mTitle != null) {
            float y = getHeight() / 2f - (mTitlePaint.descent() + mTitlePaint.ascent()) / 2f;
            canvas.drawText(mCurrent.mTitle, getWidth() / 2f, y, mTitlePaint);
        }
    }
}
