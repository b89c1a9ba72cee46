/*
 * Shows the same looping activity carousel as a header above a three-column staggered grid of
 * friends' videos, with only the cover image shown for each. onCreate sets the layout, builds the
 * views in initView, then sends two independent requests: reqActivity fills the carousel and req
 * fills the grid. The grid adapter is wrapped in HeaderAndFooterWrapper so the carousel scrolls
 * with the grid. The wrapper, not the inner adapter, is notified when videos arrive. Tapping a
 * carousel item opens NoticeActivity; tapping a cover opens an image or cartoon detail screen with
 * request code 500.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.IndexAdapter;
import com.cyvevio.bear.bean.DActivity;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.view.GalleryFlow;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;

public class ChildActivity3 extends BaseActivity {
	Button btnBack;
	Button btnUpload;

	RecyclerView rlvMain;
	StaggeredGridLayoutManager mLayoutManager;
	CommonAdapter<DVideo> adpterVideo;
	HeaderAndFooterWrapper mHeaderAndFooterWrapper;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ChildActivity3.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_child);
		initView();
		// Each response notifies only its own adapter, so the two requests can complete in either
		// order.
		reqActivity();
		req("");
	}

	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnUpload = (Button) findViewById(R.id.ai_btn_upload);
		btnUpload.setVisibility(View.GONE);
		btnUpload.setOnClickListener(this);

		// The header layout is inflated without a parent; it is attached to the grid through the
		// wrapper below.
		LinearLayout mainWrap = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.i_lv_child, null);
		mGalleryFlow = (GalleryFlow) mainWrap.findViewById(R.id.main_gallery);
		mGalleryFlow.setMaxRotationAngle(2);
		mGalleryFlow.setmMaxTranslation(36);
		mAdapter = new IndexAdapter(this, listActivity);
		mGalleryFlow.setAdapter(mAdapter);
		// start in the middle so the gallery can be scrolled endlessly both ways
		mGalleryFlow.setSelection((Integer.MAX_VALUE) / 2);
		mGalleryFlow.setSpacing(10);
		mGalleryFlow.setFadingEdgeLength(0);

		mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listActivity.isEmpty() != true) {
					// The starting selection of Integer.MAX_VALUE / 2 makes positions huge; the
					// modulo maps them onto real items, for example 1073741823 % 3 = 0. The
					// isEmpty check avoids a division by zero before any activities load.
					DActivity dActivity = listActivity.get(position % listActivity.size());
					NoticeActivity.actionStart(mContext, dActivity.getContent());
				}
			}
		});

		rlvMain = (RecyclerView) findViewById(R.id.ac_rec_main);
		// Three vertical spans lay out the covers in a staggered grid.
		mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		mLayoutManager.offsetChildrenHorizontal(100);
		rlvMain.setLayoutManager(mLayoutManager);

		// Both the inner adapter and req share the same listVideo instance.
		adpterVideo = new CommonAdapter<DVideo>(mContext, R.layout.item_album, listVideo) {

			@Override
			public void convert(ViewHolder holder, final DVideo item, final int position) {
				// A thumbnail at 0.1 of full size loads first and is replaced by the full image
				// once it arrives.
				Glide.with(mContext).load(item.getIcon_url()).thumbnail(0.1f).into((ImageView) holder.getView(R.id.ia_img));
				holder.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (item.isImg()) {
							// The position captured at bind time is sent to the detail screen
							// along with request code 500.
							ImgDetailActivity.actionStart(ChildActivity3.this, item, position, 500);
						} else {
							CartoonDetailActivity.actionStart(ChildActivity3.this, item, position, 500);
						}

					}
				});
			}
		};
		rlvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 2 >= mLayoutManager.getItemCount() && listVideo.isEmpty() != true) {
					
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The returned array holds one last-visible position per span; lastVisibleItem
				// keeps the larger of the first two.
				int[] positions = mLayoutManager.findLastVisibleItemPositions(null);
				lastVisibleItem = Math.max(positions[0], positions[1]);
			}
		});
		// The wrapper puts the header at adapter position 0 and shifts the video rows after it, so
		// the wrapper is the adapter the RecyclerView gets.
		mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adpterVideo);
		mHeaderAndFooterWrapper.addHeaderView(mainWrap);
		rlvMain.setAdapter(mHeaderAndFooterWrapper);
		mHeaderAndFooterWrapper.notifyDataSetChanged();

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
	 * This field is updated on every scroll event and read in the idle check above.
	 */
	int lastVisibleItem = 0;
	GalleryFlow mGalleryFlow;
	IndexAdapter mAdapter;
	ArrayList<DActivity> listActivity = new ArrayList<>();

	/**
	 * Posts Type=0 and appends each Result object to listActivity, so it runs once, from onCreate.
	 */
	private void reqActivity() {
		Ion.with(this, "http://api.backend.example/Activity/List")
				.setBodyParameter("Type", "0").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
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
						// Code 0 means success. Otherwise the server's Msg is shown when present,
						// and the generic network error when it is not.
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
							listActivity.add(new DActivity(arr.get(i).getAsJsonObject()));
						}
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	ArrayList<DVideo> listVideo = new ArrayList<>();

	/**
	 * Sends the token and user id from DDApp; the index argument is not included in the request.
	 */
	private void req(final String index) {
		Ion.with(this, "https://api.backend.example/Video/FlowFriendVideoList")
				.setBodyParameter("Token", DDApp.getInstance().token)
				.setBodyParameter("Uid", DDApp.getInstance().user.getId())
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
						// New videos are appended to whatever listVideo already holds.
						for (int i = 0; i < count; i++) {
							listVideo.add(new DVideo(arr.get(i).getAsJsonObject()));
						}
						// The wrapper is notified because it owns the header offset; notifying
						// only the inner adapter would not refresh the grid.
						mHeaderAndFooterWrapper.notifyDataSetChanged();
					}
				});
	}
}
