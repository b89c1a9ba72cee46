/*
 * Draws a Gallery as a cover flow and changes how flings move it. Enabling static transformations
 * and a custom drawing order in the constructor makes the framework call
 * getChildStaticTransformation, which tilts and lifts each child by its distance from the centre,
 * and getChildDrawingOrder, which draws the selected child last. Short or slow flings step exactly
 * one item with a sound; fast flings are clamped to 8000 and handed to Gallery, and the CallBack
 * is told. isDoAnimation turns true on touch down and MyHandler clears it 3 seconds after the
 * finger lifts, unless another down cancels that message.
 */
package com.cyvevio.bear.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.cyvevio.bear.R;
import com.cyvevio.bear.core.DDApp;

import java.lang.ref.WeakReference;

public class GalleryFlow extends Gallery {

    /** Graphics Camera used for transforming the matrix of ImageViews */
    private Camera mCamera = new Camera();

    /**
     * The maximum angle the Child ImageView will be rotated by
     */
    private int mMaxRotationAngle = 14;

    /**
     * The maximum zoom on the centre Child
     */
    private int mMaxZoom = 0;

    /** The Centre of the Coverflow */
    private int mCoveflowCenter = 0;


    public boolean isDoAnimation;

    private float myX1;

    private float myX2;

    private CallBack mCallBack;

    private int mMaxTranslation = 150;

    public int getmMaxTranslation() {
        return mMaxTranslation;
    }

    public void setmMaxTranslation(int mMaxTranslation) {
        this.mMaxTranslation = mMaxTranslation;
    }

    public GalleryFlow(Context context) {
        this(context, null);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
        this.setChildrenDrawingOrderEnabled(true);
    }

    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        // Position of the selected child among the visible ones. With 5 children and index 2, draw
        // step i maps 0→0, 1→1, 2→4, 3→3, 4→2: the selected child is drawn last, on top, and those
        // to its right are drawn from far to near.
        int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selectedIndex >= 0)
        {
            if (i >= selectedIndex)
            {
                return childCount - 1 - i + selectedIndex;
            }
        }
        return i;
    }

    private int getCenterOfCoverflow() {
        // Horizontal middle of the area inside the padding, in the view's own coordinates, like
        // the child centres it is compared with.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
    }

    private int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);

        final int childCenter = getCenterOfView(child);
        final int childWidth = child.getWidth();
        int rotationAngle = 0;

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        // mCoveflowCenter is set only in onSizeChanged, so before the first size change it is 0.
        if (childCenter == mCoveflowCenter) {
            transformImageBitmap(child, t, 0, 0);
        } else {
            // Example with centre 540 and width 200: a child centred at 300 gives 240/200*14 =
            // 16.8, truncated to 16, clamped to 14, and translation 240/200 = 1 (integer division)
            // times 150, so -150. A child at 480 gives angle 4 and translation 0.
            rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
            if (Math.abs(rotationAngle) > mMaxRotationAngle) {
                rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle
                        : mMaxRotationAngle;
            }
            transformImageBitmap(
                    child,
                    t,
                    rotationAngle,
                    -Math.abs((mCoveflowCenter - childCenter) / childWidth * mMaxTranslation));
        }
        // On API level 16 and up each child is asked to redraw whenever its transformation is
        // computed.
        if(Build.VERSION.SDK_INT>15){
            child.invalidate();
        }
        return true;
    }

    private void transformImageBitmap(View child, final Transformation t,
                                      float rotationAngle, int translation) {
        // mCamera is shared by all children, so save and restore keep one child's moves from
        // carrying into the next.
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = child.getHeight();
        final int imageWidth = child.getWidth();
        final float rotation = Math.abs(rotationAngle);
        // Example with mMaxZoom 0 and angle 14: zoom 84, the camera shifts y by -285.6 and z by
        // 201.6 and rotates the child in its plane by 21 degrees.
        final float zoom = mMaxZoom + 6.0f * rotation;

        // Get in position
        mCamera.translate(0.0f, -3.4f * zoom, 2.4f * zoom);
        mCamera.rotateZ(rotationAngle*1.5f);
        mCamera.getMatrix(imageMatrix);
        imageMatrix.postTranslate(imageWidth / 2, imageHeight / 2);
        // Moving the origin to the child's centre before the camera matrix and back after makes
        // the rotation pivot on the centre, not the top left corner.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        mCamera.restore();

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputed on every size change so the centre that transformations compare against
        // follows the current width and padding.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private MyHandler mHandler = new MyHandler(this);

    @Override
    public boolean onDown(MotionEvent e) {
        myX1 = e.getRawX();
        // Cancels a pending clear from an earlier touch, so isDoAnimation stays true while the
        // user is touching.
        mHandler.removeMessages(1);
        isDoAnimation = true;
        View selectedView = getSelectedView();
        if (selectedView != null){
            selectedView.invalidate();
        }
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        myX2 = e2.getRawX();
        // Drag under 400 px to the left steps to the next item, and to the right steps to the
        // previous one. A zero drag skips both and falls to the later branches, where a slow one
        // steps left since 0 is not negative.
        if (myX2-myX1<0&&Math.abs(myX2-myX1)<400){
            scrollToRight();
            DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.scroll, 3);
        }else if (myX2-myX1>0&&Math.abs(myX2-myX1)<400){
            DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.scroll, 3);
            scrollToLeft();
        }else if (Math.abs(velocityX)>7000){
            DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.main_gallery_quick, 4);
            boolean isPositive = velocityX > 0;
            // Example: 9500 becomes 8000, -12000 becomes -8000, and 7500 passes unchanged.
            int clampedVelocityX = (int) velocityX;
            if (isPositive && velocityX > 8000){
                clampedVelocityX = 8000;
            }

            if (velocityX < -8000){
                clampedVelocityX = -8000;
            }
            if (mCallBack!=null){
                mCallBack.onFastScroll();
            }
            return super.onFling(e1, e2, clampedVelocityX, velocityY);
        }else{
            DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.scroll, 3);
            if (myX2-myX1<0){
                scrollToRight();
            }else{
                scrollToLeft();
            }
        }
        // Stepped cases return false after moving the selection themselves, instead of letting
        // Gallery fling.
        return false;
    }

    private void scrollToLeft() {
        // A one-pixel scroll and then a D-pad left key press move the selection back by one item
        // through Gallery's own key handling.
        onScroll(null, null, -1, 0);
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    }

    private void scrollToRight() {
        try {
            onScroll(null, null, 1, 0);
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Holds the view only weakly, so a delayed message still queued does not keep a detached
     * GalleryFlow alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<GalleryFlow> mWr;

        public MyHandler(GalleryFlow galleryFlow) {
            mWr = new WeakReference<GalleryFlow>(galleryFlow);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    GalleryFlow galleryFlow = mWr.get();
                    if (galleryFlow != null) {
                        galleryFlow.isDoAnimation=false;
                    }
                    break;
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                // Schedules the clear of isDoAnimation 3 seconds after lift; onDown removes it if
                // a new touch starts first.
                mHandler.sendEmptyMessageDelayed(1, 3000);
                break;
        }



        return super.onTouchEvent(event);
    }

    public void setCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface CallBack{
        void onFastScroll();
    }
}
