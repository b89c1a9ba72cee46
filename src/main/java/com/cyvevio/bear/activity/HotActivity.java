/*
 * Shows a three-column staggered grid of items fetched once from a hot-list endpoint when the
 * screen is created. Each thumbnail is clipped by the bg_mask_hot shape. The list field is shared
 * with the adapter, so filling it and calling notifyDataSetChanged redraws the grid. Tapping an
 * item opens an image or video detail screen with request code 700. The item returned by that
 * screen replaces the entry at the same position.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class HotActivity extends BaseActivity {

    public static void actionStart(Context c) {
        Intent i = new Intent(c, HotActivity.class);
        c.startActivity(i);
    }

    Button btnBack;

    RecyclerView rlvMain;
    StaggeredGridLayoutManager mLayoutManager;
    CommonAdapter<DVideo> adapter;
    int lastVisibleItem = 0;

    ArrayList<DVideo> list = new ArrayList<>();

    /**
     * Decoded once in onCreate and reused as the mask for every cell.
     */
    Bitmap bitMask;

    /**
     * Request code for both detail screens; onActivityResult matches results against it.
     */
    int mRequestCode = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_hot);
        // The mask must exist before any cell binds, so it is decoded before initView and the
        // request.
        bitMask = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.bg_mask_hot);
        initView();
        req("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts on any result that carries data, whatever the result code. An index of -1 means the
        // index extra was missing, and nothing is replaced.
        if (requestCode == mRequestCode && data != null) {
            DVideo video = (DVideo) data.getSerializableExtra("data");
            int position = data.getIntExtra("index", -1);
            if (position == -1)
                return;
            // Replaces the item in place and refreshes only that cell, so the rest of the grid
            // stays put.
            list.set(position, video);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        rlvMain = (RecyclerView) findViewById(R.id.ah_rec_main);
        // Three columns, laid out top to bottom.
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rlvMain.setLayoutManager(mLayoutManager);
        adapter = new CommonAdapter<DVideo>(mContext, R.layout.item_hot, list) {
            @Override
            public void convert(final ViewHolder holder, final DVideo item, final int position) {
                // Glide loads a thumbnail at 0.1 of full size first. Each bitmap it delivers is
                // masked before being set, so the cell only ever shows the masked form.
                Glide.with(mContext).load(item.getIcon_url())
                        .asBitmap().thumbnail(0.1f).into(new BitmapImageViewTarget((ImageView) holder.getView(R.id.ics_img)) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.setImageBitmap(R.id.ics_img, combineImages(bitMask, resource));
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items that report isImg open ImgDetailActivity, and all others open
                        // CartoonDetailActivity. Both get the position so the result can find its
                        // slot.
                        if (item.isImg())
                            ImgDetailActivity.actionStart(HotActivity.this, item, position, mRequestCode);
                        else
                            CartoonDetailActivity.actionStart(HotActivity.this, item, position, mRequestCode);
                    }
                });
            }
        };
        rlvMain.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * The request sends only the token and user id. Each successful reply is appended to list, so
     * calling req again would add the items after the existing ones.
     */
    private void req(String index) {
        Ion.with(this, "https://api.bearcub.example/Video/HotVideoList")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("uid", DDApp.getInstance().user.getId())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }
                // Error handling follows the same order as elsewhere: exception, JSON null, then a
                // non-zero Code with an optional Msg.
                if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }
                if (result.get("Code").getAsInt() != 0) {
                    if (!result.has("Msg"))
                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    else
                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                    return;
                }

                JsonArray array = result.get("Result").getAsJsonArray();
                int n = array.size();
                for (int i = 0; i < n; ++i) {
                    list.add(new DVideo(array.get(i).getAsJsonObject()));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Scales fg to exactly the mask's size, then paints the mask and draws fg over it with
     * SRC_ATOP. Output pixels keep the mask's alpha, so fg shows only where the mask is opaque.
     * For example, a 300 by 400 mask and a 600 by 600 image give scales of 0.5 and about 0.667,
     * producing a 300 by 400 masked bitmap. The aspect ratio is not kept.
     */
    private Bitmap combineImages(Bitmap bg, Bitmap fg) {
        int w = bg.getWidth();
        int h = bg.getHeight();

        float scaleWidth = ((float) w / fg.getWidth());
        float scaleHeight = ((float) h / fg.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap tmpDog = Bitmap.createBitmap(fg, 0, 0, fg.getWidth(), fg.getHeight(), matrix, true);
        w = bg.getWidth();
        h = bg.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个和遮罩宽高一样的位图
        Paint paint = new Paint();
        // SRC_ATOP draws the source only over pixels the mask already covers, keeping the mask's
        // transparency.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bg, 0, 0, null);
        canvas.drawBitmap(tmpDog, 0, 0, paint);

        return bmp;
    }
}
