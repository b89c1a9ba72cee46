/*
 * Lists the videos of one album in a grid and lets the user tick priced, unbought videos and buy
 * them in one request. The album and a type index come in through the Intent from actionStart. The
 * index picks the list endpoint stored in url, and req loads that list into listVideo. Ticking a
 * cell toggles the video's isCheck and recounts the ticked total into tvNum. buy joins the ticked
 * ids and posts them; on success it resets the count, reloads the list and posts an EventBus
 * event.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.Album;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.d5.ViewHolder.CommonAdapter;
import com.cyvevio.d5.ViewHolder.ViewHolder;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 购买界面
 */
public class BuyActivity extends BaseActivity{
	Button btnBack,btnBuy;
	GridView gvMain;
	ArrayList<DVideo> listVideo = new ArrayList<>();
	CommonAdapter<DVideo> adapterVideo;
	TextView tvNum;

	/**
	 * Album passed in by actionStart; its id is sent as GroupId whenever the list is loaded.
	 */
	private Album mAlbum;
	/**
	 * When false, priced unbought videos show no checkbox and cannot be ticked.
	 */
	public boolean isOpenCheck = true;//是否开启可选择状态


	/**
	 * The album must be Serializable, since onCreate reads it back with getSerializableExtra.
	 */
	public static void actionStart(Context c,Album album,int index) {
		Intent i = new Intent(c, BuyActivity.class);
		i.putExtra("data", album);
		i.putExtra("index", index);

		c.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_buy);

		initView();
		mAlbum=(Album) getIntent().getSerializableExtra("data");
		index=getIntent().getIntExtra("index", 0);
		// Only the two known types set url and load the list; any other index leaves url unset and
		// the grid empty.
		switch (index) {
		case MainPageActivity.TYPE_TEACHER:
			url="Video/GetVideoListByGroupId";
			
			req();
			break;
		case MainPageActivity.TYPE_CHILD:
			url="Video/FlowFriendVideoList";
			
			req();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		if (btnBack!=null) {
			btnBack.setOnClickListener(this);
		}
		
		btnBuy = (Button) findViewById(R.id.btn_buy);
		if (btnBuy!=null) {
			btnBuy.setOnClickListener(this);
		}
		
		tvNum = (TextView) findViewById(R.id.ab_tv_sum);
		gvMain = (GridView) findViewById(R.id.abi_gv_head);

		/**
		 * 声明gridview适配器
		 */
		gvMain.setAdapter(adapterVideo = new CommonAdapter<DVideo>(this, listVideo, R.layout.item_album_buy) {
			@Override
			public void convert(ViewHolder helper, final DVideo item) {
				final RelativeLayout main=(RelativeLayout) helper.getConvertView().findViewById(R.id.ia_rl_main);
				// Clears a listener left over from a recycled cell, so free or bought videos are
				// not clickable.
				main.setOnClickListener(null);
				
				helper.setText(R.id.ia_tv_name, item.getName());
				helper.setImageByUrl(R.id.ia_img, item.getIcon_url());

				final CheckBox check=(CheckBox) helper.getConvertView().findViewById(R.id.ia_cb_check);
				final ImageView buy=(ImageView) helper.getConvertView().findViewById(R.id.ia_iv_buy);
				
				
				// Only videos with a non-zero price that are not yet bought can be selected; the
				// rest show the bought icon when bought and nothing otherwise.
				if (item.getPrice()!=0&&!item.isBuy()) {
					buy.setVisibility(View.GONE);
					if (isOpenCheck) {
						check.setVisibility(View.VISIBLE);
						check.setChecked(item.isCheck);
						// Toggles the item's own isCheck flag, so the selection lives in the data
						// rather than in the recycled view.
						main.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (item.isCheck) {
									item.isCheck=false;
									check.setChecked(false);
								}else{
									item.isCheck=true;
									check.setChecked(true);
								}
								// Recounts every ticked video on each toggle instead of keeping a
								// running total; ticking three and unticking one shows 2.
								int vnum=0;
								for (int i = 0,n=listVideo.size(); i < n; i++) {
									DVideo vv=listVideo.get(i);
									if (vv.isCheck) {
										vnum++;
									}
								}
								tvNum.setText("(已选"+vnum+"集)");
							}
						});
					}else{
						check.setVisibility(View.GONE);
					}
				}else{
					buy.setVisibility(item.isBuy() ? View.VISIBLE : View.GONE);
					check.setVisibility(View.GONE);
				}
				
			}
		});
		
		
	}

	/**
	 * Endpoint path set in onCreate and appended to the base address by req.
	 */
	String url;
	int index;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_buy:
			buy();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 购买
	 */
	private void buy() {
		// Joins ticked ids with a trailing comma, then drops the last character: ticked ids 3 and
		// 7 give "3,7," and then "3,7".
		String ids="";
		for (int i = 0,num=listVideo.size(); i < num; i++) {
			DVideo v=listVideo.get(i);
			if (v.isCheck) {
				ids=ids+v.getId()+",";
			}
		}
		// An empty string means nothing is ticked, so a prompt toast is shown and no request is
		// made.
		if (ids.length()>0) {
			ids=ids.substring(0,ids.length()-1);
			reqBuy(ids);
		}else{
			DT.showShort(mContext.getApplicationContext(), "请选择要购买的视频。");
		}
		
	}
	
	
	private void reqBuy(String ids){
		Ion.with(this, "https://api.app.example/Video/BuyVideo").setBodyParameter("Token",
				DDApp.getInstance().token).setBodyParameter("Uid", DDApp.getInstance().user.getId())
				.setBodyParameter("VideoId", ids)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DT.showShort(mContext.getApplicationContext(), R.string.net_error);
						} else {
							if (result.isJsonNull()) {
								DT.showShort(mContext.getApplicationContext(), R.string.net_error);
							} else {
								// On Code 0 the count label is reset and the list reloaded, so
								// bought videos come back marked as bought; event code 12 is
								// posted for other EventBus subscribers.
								if (result.get("Code").getAsInt() == 0) {
									tvNum.setText("(已选0集)");
									req();
									EventBus.getDefault().post(new DDEvent(12));
								} else {
									if (!result.has("Msg")) {
										DT.showShort(mContext.getApplicationContext(), R.string.net_error);
									} else {
										DT.showShort(mContext.getApplicationContext(),result.get("Msg").getAsString());
									}
								}
							}
						}
					}
				});
		
	}
	
	private void req() {
		Ion.with(this, "https://api.app.example/"+url).setBodyParameter("Token",
				DDApp.getInstance().token).setBodyParameter("Uid", DDApp.getInstance().user.getId())
				.setBodyParameter("GroupId",mAlbum.getId())
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DT.showShort(mContext.getApplicationContext(), R.string.net_error);
						} else {
							if (result.isJsonNull()) {
								DT.showShort(mContext.getApplicationContext(), R.string.net_error);
							} else {
								if (result.get("Code").getAsInt() == 0) {
									// The list is cleared before filling, so reloading after a
									// purchase replaces every item instead of appending
									// duplicates.
									listVideo.clear();
									JsonArray array = result.get("Result").getAsJsonArray();
		
									for (int i = 0, n = array.size(); i < n; i++) {
										listVideo.add(new DVideo(array.get(i).getAsJsonObject()));
									}
									adapterVideo.notifyDataSetChanged();
									
								} else {
									if (!result.has("Msg")) {
										DT.showShort(mContext.getApplicationContext(), R.string.net_error);
									} else {
										DT.showShort(mContext.getApplicationContext(),result.get("Msg").getAsString());
									}
								}
							}
						}
					}
				});
		
	}

}
