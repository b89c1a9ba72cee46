/*
 * Shows the user's collected videos in a three-column staggered grid. onCreateView builds the grid
 * and an adapter over the shared list, then calls req. req posts the token and user id to the
 * collection endpoint. When the response has a zero Code, the callback replaces the list with the
 * Result entries and refreshes the adapter; otherwise it shows a short toast. Tapping a cell opens
 * the image or the cartoon detail screen, depending on the item, and passes its position and the
 * request code.
 */
package com.cyvevio.bear.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyvevio.bear.R;
import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.ImgDetailActivity;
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

//我的收藏-视频
public class CollectionVideoFragment extends BaseFragment {
    View mRootView;
    RecyclerView mRcvMain;
    StaggeredGridLayoutManager mLayoutManager;
    /**
     * Larger of the last visible positions in spans 0 and 1, updated on every scroll and read by
     * the idle-scroll check.
     */
    int lastVisibleItem = 0;
    CommonAdapter<DVideo> adapter;
    ArrayList<DVideo> list = new ArrayList<>();
    /**
     * Request code handed to both detail activities when a cell is tapped.
     */
    int mRequestCode = 1300;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.f_collection_video, container, false);
        mRcvMain = (RecyclerView) mRootView.findViewById(R.id.fcv_rec_main);
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRcvMain.setLayoutManager(mLayoutManager);
        mRcvMain.setAdapter(adapter = new CommonAdapter<DVideo>(getContext(), R.layout.item_album, list) {
            @Override public void convert(ViewHolder holder, final DVideo item, final int position) {
                holder.setText(R.id.ia_tv_name, item.getName());
                // mContext here resolves to the adapter's own context field, because the base
                // fragment's field of that name is private. thumbnail(0.1f) shows a tenth-size
                // preview while the full image loads.
                Glide.with(mContext)
                        .load(item.getIcon_url())
                        .crossFade()
                        .thumbnail(0.1f)
                        .into((ImageView) holder.getView(R.id.ia_img));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (item.isImg()) {
                            ImgDetailActivity.actionStart(CollectionVideoFragment.this.getActivity(), item, position, mRequestCode);
                        }
                        else {
                            CartoonDetailActivity.actionStart(CollectionVideoFragment.this.getActivity(), item, position, mRequestCode);
                        }
                    }
                });
            }
        });
        mRcvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // End-of-list test. For example, with 30 items it holds once scrolling stops and
                // lastVisibleItem is 28 or more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 2 >= mLayoutManager.getItemCount()
                        && !list.isEmpty()) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passing null lets the manager allocate an array with one entry per span, three
                // here, and only the first two entries are compared.
                int[] positions = mLayoutManager.findLastVisibleItemPositions(null);
                lastVisibleItem = Math.max(positions[0], positions[1]);
            }
        });

        // Loads the collection each time the view is created.
        req("");
        return mRootView;
    }

    private void req(String index) {
        Ion.with(getContext(), "https://api.cubvideo.example/Video/VideoCollectionList")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override public void onCompleted(Exception e, JsonObject result) {
                        // A network or parse failure sets e; only a generic toast is shown and the
                        // list keeps its previous contents.
                        if (e != null) {
                            DT.showShort(CollectionVideoFragment.this.getContext().getApplicationContext(), R.string.net_error);
                            return;
                        }
                        if (result.isJsonNull()) {
                            DT.showShort(CollectionVideoFragment.this.getContext().getApplicationContext(), R.string.net_error);
                            return;
                        }
                        // A non-zero Code is a server-side refusal. Its Msg is shown when present,
                        // otherwise the generic network error.
                        if (result.get("Code").getAsInt() != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(CollectionVideoFragment.this.getContext().getApplicationContext(), R.string.net_error);
                                return;
                            }
                            DT.showShort(CollectionVideoFragment.this.getContext().getApplicationContext(), result.get("Msg").getAsString());
                            return;
                        }

                        JsonArray array = result.get("Result").getAsJsonArray();
                        // Clearing before filling makes each response replace the shown items
                        // rather than append to them; notifyDataSetChanged then redraws the whole
                        // grid.
                        list.clear();
                        for (int i = 0, n = array.size(); i < n; i++) {
                            list.add(new DVideo(array.get(i).getAsJsonObject()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
