/*
 * Shows a sliding gallery of activities above a grid of videos, both inside one scroll view whose
 * pull gestures are all disabled. initView builds the views and starts req, which appends videos
 * to the grid. onCreate then calls reqActivity, which fills the gallery. Tapping a grid item opens
 * an image or cartoon detail screen for a result, with its position and mRequestCode.
 * onActivityResult writes the returned video back into that position.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.IndexAdapter;
import com.cyvevio.bear.bean.DActivity;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.view.GalleryFlow;
import com.cyvevio.d5.ViewHolder.CommonAdapter;
import com.cyvevio.d5.ViewHolder.ViewHolder;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;

import java.util.ArrayList;

public class ChildActivity extends BaseActivity {
    PullToRefreshScrollView mPullToRefreshScrollView;
    Button btnBack;
    Button btnUpload;

    GalleryFlow mGalleryFlow;
    GridView gvMain;
    ScrollView svMain;

    /**
     * The grid adapter, built over listVideo. notifyDataSetChanged on it refreshes the grid after
     * listVideo changes.
     */
    CommonAdapter<DVideo> adpterVideo;
    IndexAdapter mAdapter;
    /**
     * The gallery's data. Click positions are reduced modulo its size before indexing.
     */
    ArrayList<DActivity> listActivity = new ArrayList<>();
    ArrayList<DVideo> listVideo = new ArrayList<>();
    private String mVideoPath = "";
    private String mVideoName = "";
    /**
     * The request code passed to the detail screens. onActivityResult handles only results
     * carrying this code.
     */
    int mRequestCode = 500;

    public static void actionStart(Context mContext) {
        Intent intent = new Intent(mContext, ChildActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_child);
        // initView itself starts req, so both requests are in flight once onCreate returns.
        initView();
        reqActivity();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another code or no Intent are ignored. A missing "index" yields -1 and is
        // also skipped.
        if (requestCode == mRequestCode && data != null) {
            DVideo video = (DVideo) data.getSerializableExtra("data");
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                // Replaces the item in place at the position the detail screen returned, then
                // redraws the grid.
                listVideo.set(index, video);
                adpterVideo.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnUpload = (Button) findViewById(R.id.ai_btn_upload);
        btnUpload.setVisibility(View.GONE);
        btnUpload.setOnClickListener(this);

        // The content is inflated without a parent and then added as the scroll view's child
        // further down.
        LinearLayout mainWrap = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.i_lv_child, null);

        mGalleryFlow = (GalleryFlow) mainWrap.findViewById(R.id.main_gallery);
        mGalleryFlow.setMaxRotationAngle(2);
        mGalleryFlow.setmMaxTranslation(36);
        mAdapter = new IndexAdapter(this, listActivity);
        mGalleryFlow.setAdapter(mAdapter);
        // Starts the selection at Integer.MAX_VALUE / 2 rather than 0.
        mGalleryFlow.setSelection(Integer.MAX_VALUE / 2);// 设置中间图像
        mGalleryFlow.setSpacing(10);
        mGalleryFlow.setFadingEdgeLength(0);
        mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Maps the gallery position onto the list. For example, position 1073741823 with 3
                // activities gives 1073741823 % 3 = 0. The empty check avoids a modulo by zero.
                if (!listActivity.isEmpty()) {
                    DActivity d = listActivity.get(position
                            % listActivity.size());
                    NoticeActivity.actionStart(mContext, d.getContent());
                }
            }
        });

        /**
         * scrollview
         */
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ac_ptsv);
        // Pull-down, scroll-load and pull-up loading are all switched off.
        mPullToRefreshScrollView.setPullRefreshEnabled(false);
        mPullToRefreshScrollView.setScrollLoadEnabled(false);
        mPullToRefreshScrollView.setPullLoadEnabled(false);
        PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-up calls req, which appends a fresh reply rather than replacing the grid.
                req();
            }
        };
        mPullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
        svMain = mPullToRefreshScrollView.getRefreshableView();
        // The refreshable view is a ScrollView, which takes this single inflated layout as its
        // content.
        svMain.addView(mainWrap);
        gvMain = (GridView) mainWrap.findViewById(R.id.il_gv_head);
        // Binds each cell's name and icon, with a default image while loading. The adapter is
        // stored in adpterVideo at the same time it is set on the grid.
        gvMain.setAdapter(adpterVideo = new CommonAdapter<DVideo>(this, listVideo, R.layout.item_album) {
            @Override
            public void convert(final ViewHolder helper, final DVideo item) {
                RelativeLayout main = (RelativeLayout) helper.getConvertView().findViewById(R.id.ia_rl_main);
                helper.setText(R.id.ia_tv_name, item.getName());
                helper.setImageByUrl(R.id.ia_img, item.getIcon_url(), R.mipmap.ic_default_img);
                CheckBox box = (CheckBox) helper.getConvertView().findViewById(R.id.ia_cb_check);

                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image items open ImgDetailActivity and all others open
                        // CartoonDetailActivity. Both pass the cell position so the result can be
                        // written back there.
                        if (item.isImg())
                            ImgDetailActivity.actionStart(ChildActivity.this, item, helper.getPosition(), mRequestCode);
                        else
                            CartoonDetailActivity.actionStart(ChildActivity.this, item, helper.getPosition(), mRequestCode);
                    }
                });

            }

        });

        req();
    }

    /**
     * 网络请求
     */
    private void reqActivity() {
        // Sends only Type "0" and, on Code 0, appends each "Result" object to listActivity.
        Ion.with(this, "http://api.kids-video.example/Activity/List")
                .setBodyParameter("Type", "0")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else {
                    if (result.get("Code").getAsInt() == 0) {
                        JsonArray array = result.get("Result").getAsJsonArray();
                        int n = array.size();
                        for (int i = 0; i < n; i++) {
                            listActivity.add(new DActivity(array.get(i).getAsJsonObject()));
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (!result.has("Msg")) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else
                            DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                    }
                }
            }
        });
    }

    /**
     * 网络请求
     */
    private void req() {
        // Posts the token and user id and appends every "Result" object to listVideo on Code 0.
        Ion.with(this, "https://api.kids-video.example/Video/FlowFriendVideoList")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Ends the pull-up indicator before any branch runs, so it stops on errors as well
                // as on success.
                mPullToRefreshScrollView.onPullUpRefreshComplete();
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else {
                    if (result.get("Code").getAsInt() == 0) {
                        JsonArray array = result.get("Result").getAsJsonArray();
                        int n = array.size();
                        for (int i = 0; i < n; i++) {
                            listVideo.add(new DVideo(array.get(i).getAsJsonObject()));
                        }
                        adpterVideo.notifyDataSetChanged();
                    } else {
                        // A failure code shows the server's "Msg" when present and the generic
                        // network error otherwise.
                        if (!result.has("Msg")) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else
                            DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                    }
                }
            }
        });
    }
}
