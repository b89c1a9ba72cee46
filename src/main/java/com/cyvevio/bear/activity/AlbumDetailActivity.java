/*
 * Shows the videos of one album in a three-column staggered grid. The launch intent carries the
 * Album and a type index; the index picks which server path req uses, and any other value loads
 * nothing. req posts the token, user id and album id and replaces the list with the returned
 * videos. Tapping a cell opens an image or cartoon detail screen for a result, and a returned
 * video replaces the entry at its position. Event 12 reloads the list, and the buy button opens
 * BuyActivity with the same album and index.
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

import com.bumptech.glide.Glide;
import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.Album;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class AlbumDetailActivity extends BaseActivity {
    /**
     * The Album goes in as a Serializable extra and onCreate reads it back with
     * getSerializableExtra; index chooses the load path.
     */
    public static void actionStart(Context c, Album data, int index) {
        Intent i = new Intent(c, AlbumDetailActivity.class);
        i.putExtra("data", data);
        i.putExtra("index", index);
        c.startActivity(i);
    }

    int index;
    private Album mAlbum;

    RecyclerView rlvMain;
    CommonAdapter<DVideo> adapter;
    StaggeredGridLayoutManager mLayoutManager;
    /**
     * Request code sent to both detail screens; onActivityResult only handles results carrying it.
     */
    int mRequestCode = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_album_detail);
        // initView creates the adapter that req's callback refreshes, so it runs before any
        // request starts.
        initView();
        // mAlbum must be read before req, which sends its id as GroupId.
        mAlbum = (Album) getIntent().getSerializableExtra("data");
        index = getIntent().getIntExtra("index", 0);
        switch (index) {
            case MainPageActivity.TYPE_TEACHER:
                url = "Video/GetVideoListByGroupId";
                req();
                break;
            case MainPageActivity.TYPE_CHILD:
                url = "Video/FlowFriendVideoList";
                req();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the detail screen returns without a result; an index of -1 means no
        // position came back.
        if (requestCode == mRequestCode) {
            if (data == null) return;
            DVideo video = (DVideo) data.getSerializableExtra("data");
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                list.set(index, video);
                adapter.notifyDataSetChanged();
            }
        }
    }

    Button btnBack,btnBuy;

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        btnBuy = (Button) findViewById(R.id.btn_buy);
        if (btnBuy != null) {
            btnBuy.setOnClickListener(this);
        }
        rlvMain = (RecyclerView) findViewById(R.id.aad_rec_main);
        // Three columns laid out top to bottom.
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rlvMain.setLayoutManager(mLayoutManager);
        rlvMain.setAdapter(adapter = new CommonAdapter<DVideo>(mContext, R.layout.item_album, list) {
            @Override
            public void convert(ViewHolder holder, final DVideo item, final int position) {
                holder.setText(R.id.ia_tv_name, item.getName());
                Glide.with(mContext)
                        .load(item.getIcon_url())
                        .asBitmap()
                        .thumbnail(.1f)
                        .into((ImageView) holder.getView(R.id.ia_img));
                ImageView buy = (ImageView) holder.getConvertView().findViewById(R.id.ia_iv_buy);
                // Both branches reduce to showing the icon only for bought items: price 0 and not
                // bought gives GONE, price 5 and bought gives VISIBLE, price 5 and not bought
                // gives GONE.
                if (item.getPrice() != 0 && !item.isBuy()) {
                    buy.setVisibility(View.GONE);
                } else {
                    buy.setVisibility(item.isBuy() ? View.VISIBLE : View.GONE);
                }
                // The listener is set on every bind so it captures this row's item and position;
                // that position is what onActivityResult gets back.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isImg decides which detail screen opens; both receive the same request
                        // code.
                        if (item.isImg()) {
                            ImgDetailActivity.actionStart(AlbumDetailActivity.this, item, position, mRequestCode);
                        } else {
                            CartoonDetailActivity.actionStart(AlbumDetailActivity.this, item, position, mRequestCode);
                        }
                    }
                });
            }
        });
        rlvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 2 >= mLayoutManager.getItemCount() && !list.isEmpty()) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passing null lets the layout manager allocate an array with one entry per span;
                // the next line takes the larger of the first two.
                int[] lastVisibleItems = mLayoutManager
                        .findLastVisibleItemPositions(null);
                lastVisibleItem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);
            }
        });
    }

    int lastVisibleItem = 0;
    /**
     * Read by the adapter, refilled by req and patched in place by onActivityResult.
     */
    ArrayList<DVideo> list = new ArrayList<>();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_buy:
                BuyActivity.actionStart(mContext, mAlbum,index);
                break;
            default:
                break;
        }
    }

    /**
     * Path relative to the API host, set in onCreate from the type index and appended to the base
     * in req.
     */
    String url;

    @Override
    public void onEvent(DDEvent event) {
        super.onEvent(event);
        switch (event.getEvent()) {
            // Event 12 repeats the request on the same url, refreshing the grid.
            case 12:
                req();
                break;
            default:
                break;
        }
    }

    /**
     * Posts Token, Uid and GroupId to the path chosen in onCreate and rebuilds the list from the
     * Result array.
     */
    private void req() {
        Ion.with(this, "https://api.demo-host.example/" + url)
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("GroupId", mAlbum.getId())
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
                            return;
                        }
                        // A non-zero Code shows the server's Msg when present and the generic
                        // error otherwise; the list is left untouched.
                        if (result.get("Code").getAsInt() != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                return;
                            } else {
                                DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                return;
                            }
                        }
                        JsonArray array = result.get("Result").getAsJsonArray();
                        int n = array.size();
                        // Clearing only after a successful response means failed reloads keep the
                        // old items, and reloads replace entries instead of duplicating them.
                        list.clear();
                        for (int i = 0; i < n; i++) {
                            list.add(new DVideo(array.get(i).getAsJsonObject()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
