/*
 * Lists the current user's collected videos in a three-column staggered grid and keeps that list
 * in step with the detail screens. req fetches the collection once from onCreate and appends it to
 * list. Tapping a cover opens an image or cartoon detail screen with the item, its position and
 * mRequestCode. When that screen returns, onActivityResult removes the item at the returned index
 * if it comes back no longer collected. The two title buttons only swap the title bar background.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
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

public class CollectionActivity extends BaseActivity {
    Button btnBack;
    Button btn0;
    Button btn1;
    LinearLayout mLlTitle;

    StaggeredGridLayoutManager mLayoutManager;
    CommonAdapter<DVideo> adapter;
    RecyclerView mRcvMain;

    int lastVisibleItem = 0;
    /**
     * This request code links detail-screen launches to the check in onActivityResult; both must
     * use the same value.
     */
    int mRequestCode = 800;
    /**
     * The adapter, req and onActivityResult all use this one list, so removals and additions show
     * once the adapter is notified.
     */
    ArrayList<DVideo> list = new ArrayList<>();

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_collection);
        initView();
        req("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying other request codes, or no data Intent, are ignored.
        if (requestCode == mRequestCode) {
            if (data != null) {
                // The detail screen is expected to return the possibly changed item under "data"
                // and its list position under "index".
                DVideo item = (DVideo) data.getSerializableExtra("data");
                int index = data.getIntExtra("index", -1);
                // drop the item from the list once it has been un-collected
                if (index != -1 && item.collection == false) {
                    // The index is the position sent at launch. Tapping the third cover sends 2,
                    // and a reply with collection false removes list[2]. This holds only while the
                    // list has not changed in between.
                    list.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btn0 = (Button) findViewById(R.id.ac_btn_0);
        btn0.setOnClickListener(this);
        btn1 = (Button) findViewById(R.id.ac_btn_1);
        btn1.setOnClickListener(this);

        mLlTitle = (LinearLayout) findViewById(R.id.ac_ll_title);

        mRcvMain = (RecyclerView) findViewById(R.id.ac_rec_main);
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRcvMain.setLayoutManager(mLayoutManager);
        adapter = new CommonAdapter<DVideo>(mContext, R.layout.item_album, list) {
            @Override
            public void convert(ViewHolder holder, final DVideo item, final int position) {
                holder.setText(R.id.ia_tv_name, item.getName());
                // crossFade fades the image in, and the 0.1 thumbnail shows a small version first.
                Glide.with(mContext).load(item.getIcon_url()).crossFade().thumbnail(0.1f).into((ImageView) holder.getView(R.id.ia_img));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isImg()) {
                            // The captured position travels to the detail screen and returns as
                            // the "index" extra used in onActivityResult.
                            ImgDetailActivity.actionStart(CollectionActivity.this, item, position, mRequestCode);
                        } else {
                            CartoonDetailActivity.actionStart(CollectionActivity.this, item, position, mRequestCode);
                        }
                    }
                });
            }
        };
        mRcvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 2 >= mLayoutManager.getItemCount() && list.isEmpty() != true) {

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // One last-visible position comes back per span; the larger of the first two is
                // stored in lastVisibleItem.
                int[] positions = mLayoutManager.findLastVisibleItemPositions(null);
                lastVisibleItem = Math.max(positions[0], positions[1]);
            }
        });
        mRcvMain.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ac_btn_0:
                // Both title buttons change only the title background; the list and its request
                // stay the same.
                mLlTitle.setBackgroundResource(R.mipmap.bg_btn_collection_title_0);
                break;
            case R.id.ac_btn_1:
                mLlTitle.setBackgroundResource(R.mipmap.bg_btn_collection_title_1);
                break;
        }

    }

    /**
     * Posts the token and user id from DDApp; the index argument is not sent.
     */
    private void req(final String index) {
        Ion.with(this, "https://api.backend.example/Video/VideoCollectionList")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("uid", DDApp.getInstance().user.getId())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject json) {

                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }
                if (json.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }
                // Code 0 means success. Other codes show the server's Msg when the reply has one,
                // and the generic network error when it does not.
                int code = json.get("Code").getAsInt();
                if (code != 0) {
                    if (json.has("Msg") != true) {
                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    } else {
                        DT.showShort(mContext.getApplicationContext(), json.get("Msg").getAsString());
                    }
                    return;
                }
                JsonArray arr = json.get("Result").getAsJsonArray();
                int count = arr.size();
                for (int i = 0; i < count; i++) {
                    // Entries are appended, so a second call would add them after the ones already
                    // shown.
                    list.add(new DVideo(arr.get(i).getAsJsonObject()));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
