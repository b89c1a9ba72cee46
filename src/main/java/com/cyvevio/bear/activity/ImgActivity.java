/*
 * Shows one image, from the URL in the "data" extra, in a zoomable PhotoView, with a progress bar
 * shown until loading succeeds or fails.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvevio.bear.R;
import com.github.chrisbanes.photoview.PhotoView;

public class ImgActivity extends BaseActivity {

    String mImgUrl;
    ProgressBar mProgressBar;

    public static void actionStart(Context c, String data) {
        Intent i = new Intent(c, ImgActivity.class);
        i.putExtra("data", data);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_img);
        // initData must run first because initView builds the request from mImgUrl.
        initData();
        initView();
    }

    @Override
    protected void initData() {
        super.initData();
        mImgUrl = getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        PhotoView mPhotoView = (PhotoView) findViewById(R.id.ai_photo_view);
        mProgressBar = (ProgressBar) findViewById(R.id.aid_progress);
        mProgressBar.setVisibility(View.VISIBLE);

        // A fixed query suffix is appended to the stored URL before loading. Both listener
        // callbacks hide the progress bar and return false, so Glide still applies its default
        // handling of the result.
        Glide.with(mContext).load(mImgUrl + "?imageView2/2/h/400")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).crossFade().into(mPhotoView);
    }
}
