/*
 * Shows one video's detail screen: it reads a DVideo and an optional list index from the launching
 * intent, builds the player and on-screen buttons, and routes taps to popups or server requests.
 * Every request goes through Ion with the app's token and user id, and its callback shows a toast
 * on a transport error, a JSON null or a nonzero Code, acting only when Code is 0. The collection
 * toggle writes the changed DVideo and index back as the activity result, and buying hides the
 * purchase mask and starts playback. Fullscreen state lives in one flag that both the fullscreen
 * button and the back key flip.
 */
package com.cyvevio.bear.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.CommentsAdapter;
import com.cyvevio.bear.bean.Comment;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.core.User;
import com.cyvevio.bear.receiver.HeadsetPlugReceiver;
import com.cyvevio.d5.util.Checking;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Calls super.onClick and super.onEvent before its own handling, so BaseActivity sees each click
 * and DDEvent first.
 */
public class CartoonDetailActivity extends BaseActivity {

	
	
	/**
	 * Each popup is rebuilt whenever it opens; popFlower is reused by the flower, no-flower and
	 * thank-you popups, so it always holds whichever of them opened last, and reqFlower dismisses
	 * that one.
	 */
	PopupWindow popDetail;
	PopupWindow popFlower;
	PopupWindow popComments;
	/**
	 * Recreated each time the comment popup opens, while listComments outlives them, so a reopened
	 * popup shows the last loaded list at once.
	 */
	ListView mLvComments;
	CommentsAdapter commentsAdapter;
	
	Button btnBack;
	Button btnMore;
	Button btnShare;
	Button btnCollection;
	
	/**
	 * These open the detail, flower and comment popups in that order, and fullscreen hides them.
	 */
	Button ivBtn0;
	Button ivBtn1;
	Button ivBtn2;
	ImageView ivVideoMask;
	TextView tvTittle;
	
	/**
	 * Visible only while the video's state is 0; it covers the player with the buy and cancel
	 * buttons.
	 */
	LinearLayout mLlmask;
	Button btnBuy;
	Button btnCancel;
	
	
	
	VDVideoView mVDVideoView;
	VDVideoListInfo infoList;
	Button btnFullScreen;
	Boolean isFullScreen = false;
	/**
	 * The player's layout params from the inflated layout, kept so leaving fullscreen can restore
	 * exactly the original size.
	 */
	RelativeLayout.LayoutParams lp0;
	
	DVideo mDVideo;
	/**
	 * Set to -1 when the activity is started without an index; it is only echoed back in the
	 * result intent.
	 */
	int mIndex;
	/**
	 * One result intent is reused, so each collection toggle overwrites the extras and the latest
	 * toggle is what the caller receives.
	 */
	Intent mIntent = new Intent();
	/**
	 * Holds comments in reverse of the server's order, because reqCommentsList inserts each one at
	 * the front.
	 */
	ArrayList<Comment> listComments = new ArrayList<Comment>();
	
	
	HeadsetPlugReceiver headsetPlugReceiver;

	
	
	/**
	 * Starts for a result so the caller can receive the updated video and this index after a
	 * collection toggle.
	 */
	public static void actionStart(Activity c,DVideo data,int index,int code){
		Intent i = new Intent(c,CartoonDetailActivity.class);
		i.putExtra("data", data);
		i.putExtra("index", index);
		c.startActivityForResult(i,code);
	}
	
	/**
	 * Same as the other overload but without an index, so mIndex reads as -1 inside the activity.
	 */
	public static void actionStart(Activity c,DVideo data,int code){
		Intent i = new Intent(c,CartoonDetailActivity.class);
		i.putExtra("data", data);
		c.startActivityForResult(i,code);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_cartoon_detail);
		
		// Both init methods below read mDVideo, so the extras must be read before they run.
		mDVideo = (DVideo) getIntent().getSerializableExtra("data");
		mIndex = getIntent().getIntExtra("index", -1);
		
		initView();
		initVideoPlayer();
		registerHeadsetPlugReceiver();
	}


	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btnMore = (Button) findViewById(R.id.ac_btn_more);
		btnMore.setOnClickListener(this);
		
		btnShare = (Button) findViewById(R.id.ac_btn_share);
		btnShare.setOnClickListener(this);
		
		btnCollection = (Button) findViewById(R.id.ac_btn_collection);
		// Only the collected state changes the icon here; otherwise the background from the layout
		// stays.
		if(mDVideo!=null){
			if(mDVideo.isCollection()){
				btnCollection.setBackgroundResource(R.drawable.bg_btn_collection1);
			}
		}
		btnCollection.setOnClickListener(this);
		
		
		ivBtn0 = (Button) findViewById(R.id.acd_iv_0);
		ivBtn0.setOnClickListener(this);
		
		ivBtn1 = (Button) findViewById(R.id.acd_iv_1);
		ivBtn1.setOnClickListener(this);
		
		ivBtn2 = (Button) findViewById(R.id.acd_iv_2);
		ivBtn2.setOnClickListener(this);
		
		ivVideoMask = (ImageView) findViewById(R.id.acd_iv_video);
		
		tvTittle = (TextView) findViewById(R.id.acd_tv_tittle);
		tvTittle.setText(mDVideo.getName());
		
		mLlmask = (LinearLayout) findViewById(R.id.acd_video_mask);
		// State 0 shows the purchase mask, and initVideoPlayer then skips autoplay; for example,
		// state 0 leaves the player idle until reqBuy succeeds and hides the mask.
		if(mDVideo.getState() == 0){
			mLlmask.setVisibility(View.VISIBLE);
		}else{
			mLlmask.setVisibility(View.GONE);
		}
		
		btnBuy = (Button) findViewById(R.id.acd_btn_buy);
		btnBuy.setOnClickListener(this);
		
		btnCancel = (Button) findViewById(R.id.acd_btn_cancel);
		btnCancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Collection is only requested when a video was passed in.
		case R.id.ac_btn_collection:
			if(mDVideo!=null){
				reqCollection();
			}
			break;
		case R.id.ac_btn_share:
			ShareActivity.actionStart(mContext, mDVideo);
			break;
		case R.id.acd_iv_0:
			showDetailPop();
			break;
		case R.id.acd_iv_1:
			showFlowerPop();
			break;
		case R.id.acd_iv_2:
			showCommentPop();
			break;
		case R.id.acd_btn_buy:
			reqBuy(mDVideo.getId());
			break;

		case R.id.acd_btn_cancel:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	private void initVideoPlayer() {

		// The playlist holds exactly one entry, so play(0) always refers to this video.
		infoList = new VDVideoListInfo();
		VDVideoInfo info = new VDVideoInfo();
		info.mTitle = mDVideo.getName();
		info.mPlayUrl = mDVideo.getUrl();
		infoList.addVideoInfo(info);
		
		mVDVideoView = (VDVideoView) findViewById(R.id.ac_video);
		// Captured before any fullscreen change so it still holds the layout's own values.
		lp0 = (RelativeLayout.LayoutParams) mVDVideoView.getLayoutParams();
        mVDVideoView.open(this, infoList);
        
        if(mDVideo.getState() != 0){
        	mVDVideoView.play(0);
        }
        
		
		// The fullscreen button is looked up inside the video view's own hierarchy, not the
		// activity layout.
		btnFullScreen = (Button) mVDVideoView
				.findViewById(R.id.suclh_btn);
		btnFullScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					setIsFullScreen(false);
				} else {
					setIsFullScreen(true);
				}
			}
		});
	}

	/**
	 * Entering fullscreen gives the player fresh fill-parent params and hides the surrounding
	 * controls; leaving puts lp0 back and shows them again, and the button background mirrors the
	 * state.
	 */
	private void setIsFullScreen(Boolean _isFullScreen) {
		isFullScreen = _isFullScreen;
		if (isFullScreen) {
			LayoutParams l = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			mVDVideoView.setLayoutParams(l);
			
			btnBack.setVisibility(View.GONE);
			btnCollection.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
			ivBtn0.setVisibility(View.GONE);
			ivBtn1.setVisibility(View.GONE);
			ivBtn2.setVisibility(View.GONE);
			ivVideoMask.setVisibility(View.GONE);
			
		
			btnFullScreen.setBackgroundResource(R.drawable.play_ctrl_fullscreen_bg1);
		} else {
			mVDVideoView.setLayoutParams(lp0);
			
			btnBack.setVisibility(View.VISIBLE);
			btnCollection.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
			ivBtn0.setVisibility(View.VISIBLE);
			ivBtn1.setVisibility(View.VISIBLE);
			ivBtn2.setVisibility(View.VISIBLE);
			ivVideoMask.setVisibility(View.VISIBLE);
			
			btnFullScreen.setBackgroundResource(R.drawable.play_ctrl_fullscreen_bg);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the lifecycle to the player so playback pauses and resumes with the activity.
		mVDVideoView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mVDVideoView.onResume();
	}

	@Override
	protected void onDestroy() {
        // Releases the player and unregisters the receiver from registerHeadsetPlugReceiver before
        // the base class tears down.
        mVDVideoView.release(false);
        unregisterReceiver(headsetPlugReceiver);
		super.onDestroy();
	}

	@Override
	public void onEvent(DDEvent event) {
		super.onEvent(event);
		
		switch (event.getEvent()) {
		// Event 13 only pauses the player; every other event falls through to the default branch.
		case 13:
			mVDVideoView.onPause();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// In fullscreen the back key only restores the normal layout and is consumed, so a second
		// press is needed to leave the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isFullScreen){
				setIsFullScreen(false);
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Builds a full-screen, focusable popup showing the video's introduction; a tap anywhere on
	 * its root view dismisses it.
	 */
	private void showDetailPop(){
		   
		 View pop = LayoutInflater.from(this).inflate(R.layout.pop_cartoon_detail, null);
		 popDetail = new PopupWindow(pop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		 popDetail.setTouchable(true);   
		 popDetail.setOnDismissListener(new OnDismissListener() {
		            @Override
		            public void onDismiss() {
		               
		            }
		 });
		 
		 
		 pop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popDetail.dismiss();
			}
		});
		   
		 TextView tvDetail = (TextView) pop.findViewById(R.id.pcd_tv_detail);
		 tvDetail.setText(mDVideo.getIntroduction());
		   
		 // PopupWindow needs a background drawable on older platforms for back presses and outside
		 // touches to dismiss it, so a transparent one is set.
		 popDetail.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
		 popDetail.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		 popDetail.setOutsideTouchable(true);
		 
	}
	
	
	/**
	 * Opens a counter popup; minus and plus change the displayed number and OK sends it to
	 * reqFlower.
	 */
	private void showFlowerPop(){
		 View pop = LayoutInflater.from(this).inflate(R.layout.pop_flower, null);
		 popFlower = new PopupWindow(pop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		 popFlower.setTouchable(true);   
		 popFlower.setOnDismissListener(new OnDismissListener() {
		            @Override
		            public void onDismiss() {
		               
		            }
		 });
		 
		 
		 pop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popFlower.dismiss();
			}
		});
		 
		   
		 popFlower.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
		 popFlower.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		   
		 final TextView tvValue = (TextView) pop.findViewById(R.id.pf_tv_value);
		
		 Button btnMinus = (Button) pop.findViewById(R.id.pf_btn_minus);
		
		 btnMinus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count is read back from the label each time, so the text is the only state;
				// minus stops at 0 while plus has no upper bound, for example 3 becomes 2 and 0
				// stays 0.
				int value = Integer.parseInt(tvValue.getText().toString());
				if(value>0){
					tvValue.setText(StringUtil.format0Right(value-1, 2));
				}
			}
		});
		 
		 Button btnAdd = (Button) pop.findViewById(R.id.pf_btn_add);
			
		 btnAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int value = Integer.parseInt(tvValue.getText().toString());
				tvValue.setText(StringUtil.format0Right(value+1, 2));
			}
		});
		 
		 
		 Button btnOk = (Button) pop.findViewById(R.id.pf_btn_ok);
			
		 btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The OK handler treats the text "00" as no count chosen and asks the user to set
				// one; any other text is sent unchanged as the Number parameter.
				if(tvValue.getText().toString().equals("00")){
					
					DT.showShort(getApplicationContext(), "请编辑小红花数量");
				}else{
					reqFlower(tvValue.getText().toString());
				}
			}
		});
	 
	}
	
	/**
	 * Stores its popup in popFlower too, replacing the flower popup reference, so a later
	 * popFlower.dismiss() closes this one.
	 */
	private void popNoFlower(){
		 View pop = LayoutInflater.from(this).inflate(R.layout.pop_no_flower, null);
		 popFlower = new PopupWindow(pop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		 popFlower.setTouchable(true);   
		 popFlower.setOnDismissListener(new OnDismissListener() {
		            @Override
		            public void onDismiss() {
		               
		            }
		 });
		   
		 popFlower.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
		 popFlower.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		   
		 // Cancel only dismisses; unlike the detail popup, tapping the background does not close
		 // it.
		 Button btnCancel = (Button) pop.findViewById(R.id.pnf_btn_cancel);
			
		 btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popFlower.dismiss();
			}
		});
		 
		 Button btnRecharge = (Button) pop.findViewById(R.id.pnf_btn_recharge);
			
		 btnRecharge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	 
	}
	
	/**
	 * Shows a one-button popup whose button reuses the pnf_btn_cancel id and dismisses it; it also
	 * goes into popFlower.
	 */
	private void pop3Q(){
		 View pop = LayoutInflater.from(this).inflate(R.layout.pop_3q, null);
		 popFlower = new PopupWindow(pop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		 popFlower.setTouchable(true);   
		   
		 popFlower.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
		 popFlower.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		   
		 Button btnOk = (Button) pop.findViewById(R.id.pnf_btn_cancel);
			
		 btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popFlower.dismiss();
			}
		});
		 
	}
	
	
	/**
	 * Binds a new adapter to the shared listComments, shows the user's avatar and an input box,
	 * and starts a fresh list request each time it opens.
	 */
	private void showCommentPop(){
		 View pop = LayoutInflater.from(this).inflate(R.layout.pop_comments, null);
		 popComments = new PopupWindow(pop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		 popComments.setTouchable(true);
		 popComments.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
		 popComments.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		 
		 
		 mLvComments = (ListView) pop.findViewById(R.id.pc_il_main);
		 
		 commentsAdapter = new CommentsAdapter(this,listComments);
		 mLvComments.setAdapter(commentsAdapter);
		 
		 final ImageView ivHead = (ImageView) pop.findViewById(R.id.ich_iv_head);
		 // The avatar bitmap loads asynchronously with Ion and is put into this popup's ImageView
		 // when it arrives.
		 Ion.with(mContext, DDApp.getInstance().user.getB_head())
		 .asBitmap()
		 .setCallback(new FutureCallback<Bitmap>() {
		    @Override
		    public void onCompleted(Exception e, Bitmap result) {
		    	ivHead.setImageBitmap(result);
		    }
		 });
		 
		 
		 final EditText etComments = (EditText) pop.findViewById(R.id.ich_et_main);
		 etComments.setTypeface(DDApp.getInstance().getTypeFace());
		 
		 final TextView btnOk = (TextView) pop.findViewById(R.id.pc_btn_ok);
		 btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = etComments.getText().toString();
				// Blank input only shows a toast; otherwise the field is cleared before sending,
				// so a second tap cannot resend the same text.
				if(Checking.isNullorBlank(value)){
					DT.showShort(getApplicationContext(), "请编辑评论内容");
				}else{
					etComments.setText("");
					reqComments(value);
				}
			}
		 });
		 
		 
		 // Loads the list after the adapter is bound, so the callback's notifyDataSetChanged
		 // always has an adapter to refresh.
		 reqCommentsList();
	}
	
	
	/**
	 * The same request both adds and removes the collection; the local flag and icon flip only
	 * after Code 0, so a failed call leaves the screen unchanged.
	 */
	private void reqCollection(){
		Ion.with(this, "https://api.toonplay.example/Video/CollectionVideo")
		.setBodyParameter("Token", DDApp.getInstance().token)
		.setBodyParameter("Uid",DDApp.getInstance().user.getId())
		.setBodyParameter("VideoID",mDVideo.getId())
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	if(e!=null){
					DT.showShort(getApplicationContext(), R.string.net_error);
				}else{
			    	// A parsed JSON null is reported like a network error before any field is
			    	// read.
			    	if(result.isJsonNull()){
						DT.showShort(getApplicationContext(), R.string.net_error);
					}else{
						// A nonzero Code shows the server's Msg when present and the generic
						// network message otherwise; every request in this class follows this
						// pattern.
						int code = result.get("Code").getAsInt();
						if(code!=0){
							if(result.has("Msg")){
								DT.showShort(getApplicationContext(), result.get("Msg").getAsString());
							}else{
								DT.showShort(getApplicationContext(), R.string.net_error);
							}
						}else{
							
							// Example: a collected video that succeeds here gets the plain icon,
							// its flag set to false and the removal toast; an uncollected one goes
							// the other way.
							if(mDVideo.isCollection()){
								btnCollection.setBackgroundResource(R.drawable.bg_btn_collection);
								mDVideo.setCollection(false);
								DT.showShort(getApplicationContext(), "取消收藏成功");
							}else{
								btnCollection.setBackgroundResource(R.drawable.bg_btn_collection1);
								mDVideo.setCollection(true);
								DT.showShort(getApplicationContext(), "收藏成功");
							}
							mIntent.putExtra("data", mDVideo);
							mIntent.putExtra("index", mIndex);
							// Result code 1 carries the updated video and its index so the caller
							// can refresh the matching entry.
							setResult(1, mIntent);
						}
					}
			    }
		    }
		});
	}
	
	private void reqCommentsList(){
		Ion.with(this, "https://api.toonplay.example/Comment/List")
		.setBodyParameter("Token", DDApp.getInstance().token)
		.setBodyParameter("Uid",DDApp.getInstance().user.getId())
		.setBodyParameter("VideoId", mDVideo.getId())
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	if(e!=null){
					DT.showShort(getApplicationContext(), R.string.net_error);
				}else{
			    	if(result.isJsonNull()){
						DT.showShort(getApplicationContext(), R.string.net_error);
					}else{
						int code = result.get("Code").getAsInt();
						if(code!=0){
							if(result.has("Msg")){
								DT.showShort(getApplicationContext(), result.get("Msg").getAsString());
							}else{
								DT.showShort(getApplicationContext(), R.string.net_error);
							}
						}else{
							// The list is cleared first so repeated loads do not duplicate
							// entries; inserting at index 0 reverses the server order, so [a, b,
							// c] becomes [c, b, a].
							listComments.clear();
							JsonArray array = result.get("Result").getAsJsonArray();
							int n =array.size();
							for (int i = 0; i<n; i++) {
								listComments.add(0,new Comment(array.get(i).getAsJsonObject()));
							}
							// commentsAdapter is always set here, because every call to this
							// method starts from the comment popup.
							commentsAdapter.notifyDataSetChanged();
						}
					}
			    	
			    }
		    }
		});
	}
	
	private void reqComments(String value){
		
		Ion.with(this, "https://api.toonplay.example/Comment/Create")
		.setBodyParameter("Token", DDApp.getInstance().token)
		.setBodyParameter("Uid",DDApp.getInstance().user.getId())
		.setBodyParameter("VideoId", mDVideo.getId())
		.setBodyParameter("Content",value)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	if(e!=null){
					DT.showShort(getApplicationContext(), R.string.net_error);
				}else{
			    	if(result.isJsonNull()){
						DT.showShort(getApplicationContext(), R.string.net_error);
					}else{
						int code = result.get("Code").getAsInt();
						if(code!=0){
							if(result.has("Msg")){
								DT.showShort(getApplicationContext(), result.get("Msg").getAsString());
							}else{
								DT.showShort(getApplicationContext(), R.string.net_error);
							}
						}else{
							// On success the whole list is fetched again rather than the new
							// comment being added locally.
							reqCommentsList();
						}
					}
			    	
			    }
		    }
		});
	}
	
	/**
	 * num is the label text as shown, for example "05", passed to the server without parsing.
	 */
	private void reqFlower(String num){
		Ion.with(this, "https://api.toonplay.example/Video/PrizeFlower")
		.setBodyParameter("Token", DDApp.getInstance().token)
		.setBodyParameter("Uid",DDApp.getInstance().user.getId())
		.setBodyParameter("VideoId", mDVideo.getId())
		.setBodyParameter("Number", num)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	if(e!=null){
					DT.showShort(getApplicationContext(), R.string.net_error);
				}else{
			    	if(result.isJsonNull()){
						DT.showShort(getApplicationContext(), R.string.net_error);
					}else{
						int code = result.get("Code").getAsInt();
						if(code!=0){
							if(result.has("Msg")){
								DT.showShort(getApplicationContext(), result.get("Msg").getAsString());
							}else{
								DT.showShort(getApplicationContext(), R.string.net_error);
							}
						}else{
							// On success the server's Msg, if any, is shown, the popup in
							// popFlower closes, and User.refreshInfo is asked to reload the user's
							// data.
							if(result.has("Msg")){
								DT.showShort(getApplicationContext(), result.get("Msg").getAsString());
							}
							popFlower.dismiss();
							User.refreshInfo(mContext);
						}
					}
			    }
		    }
		});
	}
	
	
	/**
	 * On success it fires a follow-up user-info request and at once unlocks playback; the unlock
	 * does not wait for that second request.
	 */
	private void reqBuy(String ids){
		Ion.with(this, "https://api.toonplay.example/Video/BuyVideo")
		.setBodyParameter("Token", DDApp.getInstance().token)
		.setBodyParameter("Uid",DDApp.getInstance().user.getId())
		.setBodyParameter("VideoId", ids)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	if(e!=null){
					DT.showShort(getApplicationContext(), R.string.net_error);
				}else{
			    	if(result.isJsonNull()){
						DT.showShort(getApplicationContext(), R.string.net_error);
					}else{
						int code = result.get("Code").getAsInt();
						if(code!=0){
							if(result.has("Msg")){
								DT.showShort(getApplicationContext(), result.get("Msg").getAsString());
							}else{
								DT.showShort(getApplicationContext(), R.string.net_error);
							}
						}else{
							Ion.with(mContext, "https://api.toonplay.example/Account/GetUserInfo")
							.setBodyParameter("Uid", DDApp.getInstance().user.getId())
							.setBodyParameter("Token", DDApp.getInstance().token)
							.asJsonObject()
							.setCallback(new FutureCallback<JsonObject>() {
							    @Override
							    public void onCompleted(Exception e, JsonObject result) {
							    	if(e!=null){
										DT.showShort(getApplicationContext(), R.string.net_error);
									}else{
								    	if(result.isJsonNull()){
											DT.showShort(getApplicationContext(), R.string.net_error);
										}else{
											int code = result.get("Code").getAsInt();
											if(code!=0){
												if(result.has("Msg")){
													DT.showShort(getApplicationContext(), result.get("Msg").getAsString());
												}else{
													DT.showShort(getApplicationContext(), R.string.net_error);
												}
											}else{
												// Copies the returned Result object into the shared
												// user held by DDApp.
												DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject());
												
											}
										}
									}
							    }
							});

							// Runs as soon as the purchase succeeds: the mask hides, playback of
							// the single playlist entry starts, and event 12 is posted on the
							// EventBus.
							mLlmask.setVisibility(View.GONE);
							mVDVideoView.play(0);
							EventBus.getDefault().post(new DDEvent(12));
						}
					}
			    }
		    }
		});
	}
	
	
	/**
	 * 注册耳机插拔广播监听器
	 */
	private void registerHeadsetPlugReceiver() {
		// The receiver kept in the field is the same instance onDestroy unregisters, so it must be
		// created here before any registration.
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}
	
	
	
	
	

}
