/*
 * Shows the signed-in user's uploaded works in a three-column grid and opens the upload screen. On
 * create it fetches the list from the server into mList, which the adapter shares by reference.
 * Each refresh therefore clears and refills that same list and then notifies the adapter. The list
 * is fetched again when an upload event reports 100 percent. A single item is replaced when a
 * detail screen, started by the adapter with mRequestCode, returns an edited video and its index.
 */
package com.cyvevio.bear.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.cyvevio.bear.R;
import com.cyvevio.bear.activity.BaseActivity;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * 我的投稿页面
 */
public class MyUploadActivity extends BaseActivity {

    /**
     * Request code the adapter uses when opening a detail screen; onActivityResult matches on it
     * to write the returned item back.
     */
    public static final int mRequestCode = 1200;
    /**
     * Owned here and passed to the adapter without copying, so every change to it must be followed
     * by a notify call on mAdapter.
     */
    ArrayList<DVideo> mList = new ArrayList<>();
    RecyclerView rlvMain;
    MyUploadAdapter mAdapter;
    Button btnBack;
    Button btnUpload;

    public static void actionStart(Context c) {
        Intent i = new Intent(c, MyUploadActivity.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_upload_list2);
        initView();
        req();
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnUpload = (Button) findViewById(R.id.aul_btn_upload);
        btnUpload.setOnClickListener(this);
        rlvMain = (RecyclerView) findViewById(R.id.aul_rcv_main);
        rlvMain.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        rlvMain.setLayoutManager(mLayoutManager);
        mAdapter = new MyUploadAdapter(this, mList);
        rlvMain.setAdapter(mAdapter);
        rlvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads pause only while a fling settles and resume when the user drags or
                // the list stops, cutting decode work during fast scrolls.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(MyUploadActivity.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(MyUploadActivity.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(MyUploadActivity.this).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.aul_btn_upload:
                UploadActivity.actionStart(mContext);
                break;
        }
    }

    @Override
    public void onEvent(DDEvent event) {
        super.onEvent(event);
        switch (event.getEvent()) {
            case 14:
                UploadService.UploadFile file = (UploadService.UploadFile) event.getData();
                // Event code 14 carries an upload progress object; only a finished upload, percent
                // exactly 100, triggers a refetch so the new work appears.
                if (file.getPercent() == 100)
                    req();
                break;
        }
    }

    /**
     * Posts the session token and user id. On Code 0 the Result array replaces the list wholesale.
     * A transport error, null body or non-zero Code instead shows the server's Msg or a generic
     * network error and keeps the old list.
     */
    private void req() {
        Ion.with(this, "https://api.cubclips.example/Video/MyUploadVideoList").setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            return;
                        }
                        if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.get("Code").getAsInt() == 0) {
                                JsonArray array = result.getAsJsonArray("Result");
                                mList.clear();
                                for (JsonElement j : array) {
                                    mList.add(new DVideo(j.getAsJsonObject()));
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                if (!result.has("Msg"))
                                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                else
                                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present; without an index extra it
        // defaults to -1 and the list is untouched, while index 4, for example, replaces and
        // redraws only the fifth cell.
        if (requestCode == mRequestCode && data != null) {
            DVideo video = (DVideo) data.getSerializableExtra("data");
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                mList.set(index, video);
                mAdapter.notifyItemChanged(index);
            }
        }
    }
}
