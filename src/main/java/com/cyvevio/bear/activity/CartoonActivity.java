/*
 * Shows a video player above a vertical list of videos, with collect, share and full-screen
 * controls. onCreate reads the launch extras and then starts one of two list requests: by season
 * id, or the bear list when from equals MainPageActivity.TYPE_BEAR. Each successful response
 * appends the same items to two lists, list for the adapter and infoList for the player, and then
 * plays index 0. playVideo sets mDVideo, which the collect and share buttons then act on. A
 * headset-plug receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.CartoonAdapter;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.bean.Season;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.receiver.HeadsetPlugReceiver;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.container.VDVideoControlPanelContainer;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

import java.util.ArrayList;

public class CartoonActivity extends BaseActivity {
    Button btnCollection;
    Button btnShare;
    VDVideoView mVDVideoView;
    RelativeLayout mRlBg;
    RecyclerView rlvList;
    TextView tvTittle;
    Button btnMore;
    ImageView ivVideoMask;
    Button btnBack;
    Button btnFullScreen;

    /**
     * Read from the "from" extra, defaulting to 0. It equals MainPageActivity.TYPE_BEAR only when
     * the screen uses the bear background and title and loads reqBearVideo. In every other case
     * the title comes from season.
     */
    int from = 0;//4维熊视频
    /**
     * The player's original layout params, captured in initVideoPlayer before any full-screen
     * change and reapplied when full screen is left.
     */
    RelativeLayout.LayoutParams videoLayoutParams;
    CartoonAdapter adapter;
    /**
     * Kept index-aligned with infoList: entry i here supplies the title and URL of entry i there.
     * This lets playVideo(index) play one entry and read the matching DVideo with the same index.
     */
    ArrayList<DVideo> list = new ArrayList<>();
    Season season;
    /**
     * The video last passed to playVideo, and null until the first call. The collect and share
     * buttons act on it.
     */
    DVideo mDVideo;
    Boolean isFullScreen = false;
    VDVideoListInfo infoList;
    HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * Passes the season as the Serializable extra "data", so from stays 0 and the season request
     * runs.
     */
    public static void actionStart(Context mContext, Season data) {
        Intent intent = new Intent(mContext, CartoonActivity.class);
        intent.putExtra("data", data);
        mContext.startActivity(intent);
    }

    /**
     * Sends no "data" extra, so season is null and only the from check in onCreate can start a
     * request.
     */
    public static void actionStart(Context mContext, int from) {
        Intent intent = new Intent(mContext, CartoonActivity.class);
        intent.putExtra("from", from);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cartoon);
        // The extras must be read before initView, because its title switch depends on from and
        // season.
        from = getIntent().getIntExtra("from", 0);
        season = (Season) getIntent().getSerializableExtra("data");
        initView();
        initVideoPlayer();
        // The two checks are independent: with a season and from == TYPE_BEAR, both requests would
        // append to the same list.
        if (season != null) req(season.getId());
        if (from == MainPageActivity.TYPE_BEAR) reqBearVideo();
        registerHeadsetPlugReceiver();
    }

    @Override
    protected void initView() {
        mRlBg = (RelativeLayout) findViewById(R.id.ac_rl_main);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnMore = (Button) findViewById(R.id.ac_btn_more);
        btnMore.setOnClickListener(this);
        btnShare = (Button) findViewById(R.id.ac_btn_share);
        btnShare.setOnClickListener(this);
        btnCollection = (Button) findViewById(R.id.ac_btn_collection);
        btnCollection.setOnClickListener(this);
        ivVideoMask = (ImageView) findViewById(R.id.ac_iv_video);
        tvTittle = (TextView) findViewById(R.id.ac_tv_tittle);
        // TYPE_BEAR gets a fixed title and background. Any other value takes its title from
        // season, which here must be non-null.
        switch (from) {
            case MainPageActivity.TYPE_BEAR:
                mRlBg.setBackgroundResource(R.mipmap.bg_cartoon_4);
                tvTittle.setText("和熊小米一起画画吧");
                break;
            default:
                tvTittle.setText(season.getName());
                break;
        }
        rlvList = (RecyclerView) findViewById(R.id.ac_rlv_main);
        rlvList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlvList.setLayoutManager(linearLayoutManager);
        // The adapter is given this same list instance, so appending to list and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new CartoonAdapter(this, list);
        rlvList.setAdapter(adapter);
    }

    private void initVideoPlayer() {
        infoList = new VDVideoListInfo();
        mVDVideoView = (VDVideoView) findViewById(R.id.ac_video);
        videoLayoutParams = (RelativeLayout.LayoutParams) mVDVideoView.getLayoutParams();
        // The player opens with an empty infoList. The request callbacks add entries to it later,
        // before playVideo(0) is called.
        mVDVideoView.open(this, infoList);//打开网络视频
        VDVideoControlPanelContainer container = (VDVideoControlPanelContainer) mVDVideoView.findViewById(R.id.controlLayout1);//controlLayout1是控制条ID
        btnFullScreen = (Button) mVDVideoView.findViewById(R.id.suclh_btn);
        // The button on the player's control bar flips isFullScreen on each press.
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullScreen) setIsFullScreen(false);
                else setIsFullScreen(true);
            }
        });
    }

    /**
     * Going full screen replaces the player's params with MATCH_PARENT on both axes and hides the
     * surrounding views. Leaving it restores the saved params, shows those views again and swaps
     * the button background back. btnMore is left untouched in both directions.
     */
    private void setIsFullScreen(Boolean fullScreen) {
        isFullScreen = fullScreen;
        if (isFullScreen) {
            RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mVDVideoView.setLayoutParams(fullScreenParams);
            btnBack.setVisibility(View.GONE);
            btnCollection.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            rlvList.setVisibility(View.GONE);
            ivVideoMask.setVisibility(View.GONE);
            btnFullScreen.setBackgroundResource(R.drawable.play_ctrl_fullscreen_bg1);
        } else {
            // This reapplies the exact params object read in initVideoPlayer, so the player
            // returns to its layout position.
            mVDVideoView.setLayoutParams(videoLayoutParams);
            btnBack.setVisibility(View.VISIBLE);
            btnCollection.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
            rlvList.setVisibility(View.VISIBLE);
            ivVideoMask.setVisibility(View.VISIBLE);
            btnFullScreen.setBackgroundResource(R.drawable.play_ctrl_fullscreen_bg);
        }
    }

    /**
     * Plays entry index of infoList and makes list[index] the current video. The index must be
     * valid for both lists, which holds because they are filled together.
     */
    public void playVideo(int index) {
        mVDVideoView.play(index);//播放指定视频
        mDVideo = list.get(index);
        // The collect button shows the filled background when the video is already collected and
        // the plain one otherwise.
        if (mDVideo.isCollection())
            btnCollection.setBackgroundResource(R.drawable.bg_btn_collection1);
        else
            btnCollection.setBackgroundResource(R.drawable.bg_btn_collection);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Player lifecycle calls are forwarded after the base handling, so playback pauses and
        // resumes with the screen.
        mVDVideoView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVDVideoView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and unregisters the receiver from onCreate before the base teardown.
        mVDVideoView.release(false);
        unregisterReceiver(headsetPlugReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ac_btn_collection:
                // Nothing is sent until playVideo has set mDVideo.
                if (mDVideo != null) reqCollection();
                break;
            case R.id.ac_btn_share:
                ShareActivity.actionStart(mContext, mDVideo);
                break;
            case R.id.ac_btn_more:
                // isShown is false while the buttons are GONE, including after full screen hides
                // them, so a press then shows both buttons.
                if (btnCollection.isShown()) {
                    btnCollection.setVisibility(View.GONE);
                    btnShare.setVisibility(View.GONE);
                } else {
                    btnCollection.setVisibility(View.VISIBLE);
                    btnShare.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(DDEvent event) {
        super.onEvent(event);
        switch (event.getEvent()) {
            // Event 13 pauses the player. Every event still goes to the base handler first.
            case 13:
                mVDVideoView.onPause();//暂停
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full screen, Back only leaves full screen and consumes the key. Otherwise the
            // base class handles it.
            if (isFullScreen) {
                setIsFullScreen(false);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络请求
     */
    private void req(String id) {
        // Posts the token, user id and season id, then parses the JSON reply on the callback.
        Ion.with(this, "https://api.kids-video.example/Video/GetVideoListBySeasionId")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("SeasonId", id)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A transport error and a JSON-null body both show the generic network error.
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else {
                    // Code 0 means success: every object in "Result" becomes one DVideo plus one
                    // VDVideoInfo.
                    if (result.get("Code").getAsInt() == 0) {
                        JsonArray array = result.get("Result").getAsJsonArray();
                        int n = array.size();
                        // Items are appended, not replaced. For example, two replies of 3 items
                        // would give 6 rows and 6 player entries.
                        for (int i = 0; i < n; i++) {
                            DVideo v = new DVideo(array.get(i).getAsJsonObject());
                            list.add(v);
                            VDVideoInfo info = new VDVideoInfo();
                            info.mTitle = v.getName();
                            info.mPlayUrl = v.getUrl();
                            infoList.addVideoInfo(info);
                        }
                        adapter.notifyDataSetChanged();
                        // Autoplay starts only when the list is non-empty, because playVideo(0)
                        // reads list.get(0).
                        if (!list.isEmpty()) playVideo(0);
                    } else {
                        // A failure code shows the server's "Msg" when present and the generic
                        // error otherwise.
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
    private void reqBearVideo() {
        // Same flow as req but without SeasonId. It fills the same list and infoList and starts
        // playback at index 0.
        Ion.with(this, "https://api.kids-video.example/Video/FlowXXMVideoList")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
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
                            DVideo v = new DVideo(array.get(i).getAsJsonObject());
                            list.add(v);
                            VDVideoInfo info = new VDVideoInfo();
                            info.mTitle = v.getName();
                            info.mPlayUrl = v.getUrl();
                            infoList.addVideoInfo(info);
                        }
                        adapter.notifyDataSetChanged();
                        if (!list.isEmpty()) playVideo(0);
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
    private void reqCollection() {
        // Sends the current video's id. The code treats Code 0 as the server toggling the
        // collected state.
        Ion.with(this, "https://api.kids-video.example/Video/CollectionVideo")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("VideoID", mDVideo.getId())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else {
                    if (result.get("Code").getAsInt() == 0) {
                        // Flips the local flag from its previous value. For example, collected
                        // true becomes false, the plain background is shown and a cancel toast
                        // appears.
                        if (mDVideo.isCollection()) {
                            btnCollection.setBackgroundResource(R.drawable.bg_btn_collection);
                            mDVideo.setCollection(false);
                            DT.showShort(mContext.getApplicationContext(), "取消收藏成功");
                        } else {
                            btnCollection.setBackgroundResource(R.drawable.bg_btn_collection1);
                            mDVideo.setCollection(true);
                            DT.showShort(mContext.getApplicationContext(), "收藏成功");
                        }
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
     * Listens for Intent.ACTION_HEADSET_PLUG. The instance is kept in headsetPlugReceiver so
     * onDestroy can unregister the same object.
     */
    private void registerHeadsetPlugReceiver() {
        //监测插拔耳机广播的注册
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        CartoonActivity.this.registerReceiver(headsetPlugReceiver, intentFilter);
    }
}
