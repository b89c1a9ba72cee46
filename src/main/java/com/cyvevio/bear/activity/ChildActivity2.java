/*
 * Shows a screen with a looping carousel of activities as the list header and a list of
 * recommended videos below it. onCreate sets the layout, then initView wires the views and sends
 * the first video request, then reqActivity fetches the carousel items. Both requests post to the
 * backend through Ion and read the same reply shape: a numeric Code, an optional Msg and a Result
 * array. Activity results are appended to listActivity, while each video reply replaces listVideo.
 * Reaching the list bottom runs req again, tapping a carousel item opens NoticeActivity, and
 * tapping a video opens an image or cartoon detail screen.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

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
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;

public class ChildActivity2 extends BaseActivity {
	private static final int PICK_VIDEO = 1;
	Button btnBack;
	Button btnUpload;

	PullToRefreshListView mPullToRefreshListView;
	ListView lvMain;
	private int index = 0;
	PopupWindow popUpload;
	private String mVideoPath = "";
	private String mVideoName = "";

	CommonAdapter<DVideo> adpterVideo;

	/**
	 * Launches the screen with no extras, so what it shows depends only on the app-wide token and
	 * user held by DDApp.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ChildActivity2.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_child2);
		// initView must run before reqActivity because the activity callback notifies mAdapter,
		// which initView creates.
		initView();
		reqActivity();
	}


	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnUpload = (Button) findViewById(R.id.ai_btn_upload);
		// The upload button stays hidden and is still wired to this listener, but onClick here
		// handles only the back button and leaves every other id to the superclass.
		btnUpload.setVisibility(View.GONE);
		btnUpload.setOnClickListener(this);

		// The header is inflated without a parent and only becomes visible once it is added as the
		// list header further down.
		RelativeLayout mainWrap = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.m_gallery_flow, null);
		mGalleryFlow = (GalleryFlow) mainWrap.findViewById(R.id.main_gallery);
		mGalleryFlow.setMaxRotationAngle(2);
		mGalleryFlow.setmMaxTranslation(36);
		// The adapter and reqActivity share the same listActivity instance, so items appended by
		// the callback show after notifyDataSetChanged.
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
					// Positions run far above the real count because the selection starts at
					// Integer.MAX_VALUE / 2, and the modulo maps them back: with 3 items, position
					// 1073741823 gives index 0. The isEmpty guard keeps the modulo from dividing
					// by zero before any activities arrive.
					DActivity dActivity = listActivity.get(position % listActivity.size());
					NoticeActivity.actionStart(mContext, dActivity.getContent());
				}
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ac_ptlv);
		// Only scroll-to-bottom loading is on, so onPullUpToRefresh is the sole callback that
		// fires and the empty pull-down handler is never reached.
		mPullToRefreshListView.setPullRefreshEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// This reissues the same recommendation request; because req clears listVideo
				// first, the list is reloaded rather than extended by a page.
				req();
			}
		});

		lvMain = mPullToRefreshListView.getRefreshableView();
		lvMain.setDivider(null);
		// The header is added before setAdapter, an order that older ListView versions require.
		lvMain.addHeaderView(mainWrap);
		// The adapter is stored in adpterVideo in the same statement so the req callback can
		// notify it; it reads the shared listVideo.
		lvMain.setAdapter(adpterVideo = new CommonAdapter<DVideo>(this, listVideo, R.layout.item_album) {
			@Override
			public void convert(final ViewHolder helper, final DVideo item) {
				RelativeLayout main = (RelativeLayout) helper.getConvertView().findViewById(R.id.ia_rl_main);
				helper.setText(R.id.ia_tv_name, item.getName());
				helper.setImageByUrl(R.id.ia_img, item.getIcon_url());

				CheckBox checkb = (CheckBox) helper.getConvertView().findViewById(R.id.ia_cb_check);
				main.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.isImg()) {
							// The row position and request code 500 are passed to the detail
							// screen, which receives this activity as its caller.
							ImgDetailActivity.actionStart(ChildActivity2.this, item, helper.getPosition(), 500);
						} else {
							CartoonDetailActivity.actionStart(ChildActivity2.this, item, helper.getPosition(), 500);
						}
					}
				});
			}
		});

		// The first video request is sent only after the list view and adapter exist, because its
		// callback uses both.
		req();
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

	GalleryFlow mGalleryFlow;
	private IndexAdapter mAdapter;
	ArrayList<DActivity> listActivity = new ArrayList<>();

	/**
	 * Posts Type=0 and appends each Result entry to listActivity without clearing it, so it is
	 * called once, from onCreate.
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
						// Code 0 means success. Any other code shows the server's Msg when the
						// reply has one, and the generic network error otherwise.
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
	 * Sends the token and user id from DDApp, so a logged-in user must exist when this runs.
	 */
	private void req() {
		Ion.with(this, "https://api.backend.example/Video/DayRecommend")
				.setBodyParameter("Token", DDApp.getInstance().token)
				.setBodyParameter("Uid", DDApp.getInstance().user.getId())
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						// The load-more footer is reset before any checks, so it also stops
						// spinning when an error return follows.
						mPullToRefreshListView.onPullUpRefreshComplete();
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
						// Clearing before filling makes each reply replace the list; an empty
						// Result leaves it empty.
						listVideo.clear();
						for (int i = 0; i < count; i++) {
							listVideo.add(new DVideo(arr.get(i).getAsJsonObject()));
						}
						adpterVideo.notifyDataSetChanged();
					}
				});
	}
}
