/*
 * Runs the app's home screen: a looping carousel of section tiles, buttons for search, sign-up,
 * collection, upload, baby info and activities, a parents' arithmetic check, and a daily sign-in
 * panel with a reward. onCreate fills the tile list before initView binds the views and adapters
 * to it. Each onResume starts looping background music, shows the sign-in panel for a logged-in
 * user once the guide has reached step 4, and asks the server whether the sign-up entry should be
 * shown. The tile list is shared between the carousel adapter and openSignUp, and signInKey is set
 * in popDay before the reward callbacks store it. Server replies arrive in Ion callbacks, which
 * update views, preferences and the shared user object.
 */
package com.cyvevio.bear.activity;

import android.app.ActivityOptions;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvevio.bear.Fragment.GuideFragment;
import com.cyvevio.bear.Fragment.SearchFragment;
import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.GalleryAdapter;
import com.cyvevio.bear.bean.Day;
import com.cyvevio.bear.bean.Index;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.core.User;
import com.cyvevio.bear.upload.MyUploadActivity;
import com.cyvevio.bear.view.GalleryFlow;
import com.cyvevio.d5.ViewHolder.CommonAdapter;
import com.cyvevio.d5.ViewHolder.ViewHolder;
import com.cyvevio.d5.util.DL;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.TimeUtil;
import com.cyvevio.d5.view.DTextView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;

import java.util.ArrayList;

public class MainPageActivity extends BaseActivity{
	/**
	 * These values are passed on to IndexActivity and CartoonActivity as the requested type. They
	 * are separate from the Index.TYPE_* values that the carousel click switch matches on.
	 */
	public static final int	TYPE_RECOMMEND  = 0;
	public static final int	TYPE_TEACHER    = 3;
	public static final int	TYPE_BEAR       = 4;
	public static final int	TYPE_CHILD      = 5;
	public static final int	TYPE_SIGN_UP    = 6;
	GalleryFlow mGalleryFlow;
	GalleryAdapter mAdapter;
	MediaPlayer mMediaPlayer;
	public static boolean isCanScroll;
	/**
	 * Carousel tiles: three fixed entries added in onCreate, plus a sign-up tile that openSignUp
	 * may append at the end.
	 */
	ArrayList<Index> list = new ArrayList<Index>();
	Button btnSearch;
	Button btnSignUp;
	ImageView ivParents;
	ImageView ivParentsMask;
	PopupWindow popParentsCheck;
	/**
	 * Becomes true only when the arithmetic check is answered correctly. The popup's dismiss
	 * listener reads it to decide whether to open the user info screen.
	 */
	Boolean isRight = false;
	ImageView ivBaby;
	ImageView ivBabyMask;
	Button btnCollection;
	Button btnUpload;
	Button btnReward;
	ImageView ivActivity;
	View mRlBabyHead;
	RelativeLayout mPopDay;
	ArrayList<Day> days = new ArrayList<Day>();
	CommonAdapter<Day> adapterDay;
	/**
	 * Today's date joined with the user id. It is set in popDay and used as the preference key
	 * that marks today's sign-in as done.
	 */
	String signInKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		// 初始化 JPush
		JPushInterface.init(getApplicationContext());
		// The guide overlay is shown until the guide step reaches 4. The same threshold gates the
		// daily sign-in panel in onResume.
		if(User.getGuideStep(mContext)<4){
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.am_rl_fragment, new GuideFragment(), "guide");
			transaction.commit();
		}

		// The tiles must be added before initView, because the carousel adapter is built over this
		// same list.
		list.add(new Index(Index.TYPE_BEAR_VIDEO));
		list.add(new Index(Index.TYPE_TEACHER));
		list.add(new Index(Index.TYPE_BEAR));

		initView();
	}

	@Override
	protected void initView() {
		mGalleryFlow = (GalleryFlow)findViewById(R.id.main_gallery);
		mAdapter = new GalleryAdapter(MainPageActivity.this,list);
		mGalleryFlow.setAdapter(mAdapter);
		// Starts the selection near the middle of the int range, and clicks reduce the position
		// modulo list.size(). For example, MAX_VALUE / 2 - 2 = 1073741821, and 1073741821 % 3 = 1,
		// so with three tiles the start maps to the teacher tile.
		mGalleryFlow.setSelection(Integer.MAX_VALUE / 2 - 2);
		mGalleryFlow.setSpacing(10);
		mGalleryFlow.setFadingEdgeLength(0);
		mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_index, 2);
				Index index= list.get(position%list.size());
				// Maps the tile's Index value to the screen it opens. A value with no matching
				// case starts nothing.
				switch (index.value){
					case Index.TYPE_RECOMMEND:
						IndexActivity.actionStart(MainPageActivity.this,TYPE_RECOMMEND);
						break;
					case Index.TYPE_BEAR_VIDEO:
						SeasonActivity.actionStart(MainPageActivity.this);
						break;
					case Index.TYPE_TEACHER:
						IndexActivity.actionStart(MainPageActivity.this,TYPE_TEACHER);
						break;
					case Index.TYPE_CHILD:
						ChildActivity.actionStart(mContext);
						break;
					case Index.TYPE_BEAR:
						CartoonActivity.actionStart(MainPageActivity.this,TYPE_BEAR);
						break;
					case Index.TYPE_HOT:
						HotActivity.actionStart(MainPageActivity.this);
						break;
					case Index.TYPE_SIGN_UP:
						IndexActivity.actionStart(MainPageActivity.this,TYPE_SIGN_UP);
						break;

				}
			}
		});
		btnSearch = (Button)findViewById(R.id.am_btn_search);
		btnSearch.setOnClickListener(this);
		btnSignUp = (Button)findViewById(R.id.am_btn_signup);
		btnSignUp.setOnClickListener(this);
		ivParents = (ImageView)findViewById(R.id.am_iv_parents);
		ivParentsMask = (ImageView)findViewById(R.id.am_iv_parents_mask);
		ivParentsMask.setOnClickListener(this);
		ivBaby = (ImageView)findViewById(R.id.am_iv_baby);
		ivBabyMask = (ImageView)findViewById(R.id.am_iv_baby_mask);
		ivBabyMask.setOnClickListener(this);
		btnCollection = (Button)findViewById(R.id.am_btn_collection);
		btnCollection.setOnClickListener(this);
		btnUpload = (Button)findViewById(R.id.am_btn_upload);
		btnUpload.setOnClickListener(this);
		ivActivity = (ImageView)findViewById(R.id.am_iv_activity);
		ivActivity.setOnClickListener(this);
		mRlBabyHead = (RelativeLayout)findViewById(R.id.am_rl_baby_head);

		// The sign-in panel stays hidden until popDay gets a reply with Code 0 or 1.
		mPopDay = (RelativeLayout)findViewById(R.id.pop_day);
		mPopDay.setVisibility(View.GONE);
		btnReward=(Button)findViewById(R.id.pd_btn_reward);
		btnReward.setOnClickListener(this);
		GridView gv = (GridView)mPopDay.findViewById(R.id.pd_gv_day);
		// adapterDay is kept in a field so popDay can notify it after refilling days.
		gv.setAdapter(adapterDay = new CommonAdapter<Day>(this, days, R.layout.item_day) {

			@Override
			public void convert(ViewHolder helper, Day item) {
				helper.setText(R.id.id_tv_num, item.value + "");

				// The mask marks days that are already signed. Views are reused, so the else
				// branch has to hide the mask again.
				if(item.sign){
					helper.getConvertView().findViewById(R.id.id_iv_mask).setVisibility(View.VISIBLE);
				}else{
					helper.getConvertView().findViewById(R.id.id_iv_mask).setVisibility(View.GONE);
				}

			}
		});
		// Loads the avatar once at setup. onEvent reloads it for certain event codes.
		refreshUserInfo();
	}

	@Override
	public void onEvent(DDEvent event) {
		super.onEvent(event);
		// Event codes 2, 4 and 8 each reload the avatar. All other codes are handled only by the
		// base class.
		switch (event.getEvent()){
			case 2:
				refreshUserInfo();
				break;
			case 4:
				refreshUserInfo();
				break;
			case 8:
				refreshUserInfo();
				break;
		}

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch(v.getId()){
		// A logged-in user gets the arithmetic check before reaching user info. Anyone else is
		// sent to login.
		case R.id.am_iv_parents_mask:
			if(User.isLogin()){
				popupParentsCheck();
			}else{
				LoginActivity.actionStart(mContext);
			}
			break;
		// Collection, baby info and activity only act for a logged-in user. Otherwise the tap does
		// nothing.
		case R.id.am_btn_collection:
			if(User.isLogin()){
				CollectionActivity.actionStart(mContext);
			}
			break;
		case R.id.am_btn_upload:
			// Upload and sign-up use isVisitor rather than isLogin, and they route visitors to
			// login.
			if(User.isVisitor()){
				LoginActivity.actionStart(mContext);
			}else{
				MyUploadActivity.actionStart(mContext);
			}
			break;
		case R.id.am_btn_signup:
			if(User.isVisitor()){
				LoginActivity.actionStart(mContext);
			}else{
				EnrollActivity.actionStart(mContext);
			}
			break;
		case R.id.am_btn_search:
			// Search replaces the same container that holds the guide and is added to the back
			// stack. This lets the back key in onKeyDown pop it and re-show the two buttons hidden
			// here.
			FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.am_rl_fragment, new SearchFragment());
            transaction.addToBackStack(null);
            transaction.commit();
            btnCollection.setVisibility(View.GONE);
            btnUpload.setVisibility(View.GONE);
            break;
		case R.id.am_iv_baby_mask:
			if(User.isLogin()){
				// Above API 21 this uses a shared-element transition on the baby head view, named
				// "baby_head". Otherwise it does a plain start.
				if (Build.VERSION.SDK_INT > 21) {
					startActivity(new Intent(mContext, BabyInfoActivity.class), ActivityOptions.makeSceneTransitionAnimation(this, mRlBabyHead, "baby_head").toBundle());
				} else{
					BabyInfoActivity.actionStart(MainPageActivity.this);
				}
			}
			break;
		case R.id.am_iv_activity:
			if(User.isLogin()){
				ActivityListActivity.actionStart(mContext);
			}
			break;
		case R.id.pd_btn_reward:
			getReward();
			break;
		}
	}

	/**
	 * 打开报名入口
	 * @param isOpen
	 */
	private void openSignUp(boolean isOpen){
		// Only the last tile is checked. Repeated calls with true therefore add one sign-up tile
		// at most, and false removes it only if it is last. The list always keeps its three base
		// tiles, so the last index exists.
		if(isOpen){
			btnSignUp.setVisibility(View.VISIBLE);
			if(list.get(list.size()-1).value!=Index.TYPE_SIGN_UP) {
				list.add(new Index(Index.TYPE_SIGN_UP));
			}
			mAdapter.notifyDataSetChanged();
		}else{
			btnSignUp.setVisibility(View.GONE);
			if(list.get(list.size()-1).value==Index.TYPE_SIGN_UP){
				list.remove(list.size()-1);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The player is stopped and released on pause, and onResume creates a new one.
		stopBackground();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 给游戏增加背景音乐
		try {
			AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			// The focus listener only logs changes. Playback starts whatever requestAudioFocus
			// returns.
			am.requestAudioFocus(
				new AudioManager.OnAudioFocusChangeListener() {
					@Override
					public void onAudioFocusChange(int focusChange) {
						DL.d("onAudioFocusChange(): focusChange = " + focusChange);
					}
				}, AudioManager.STREAM_MUSIC,  AudioManager.AUDIOFOCUS_GAIN);
			// 开始播放
			playBackground();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		JPushInterface.onResume(getApplicationContext());
		// This check runs on every resume. popDay itself skips the request if today's key is
		// already stored.
		if(User.getGuideStep(mContext) >= 4 && User.isLogin()) {
			popDay();
		}

		//检测报名活动
		reqCheckActiviy();
	}
	/*
	刷新用户信息
	 */
	private void refreshUserInfo(){
		// Loads the current user's head image as a bitmap. On error the old image stays.
		// setScaleX(-1) mirrors it horizontally.
		Ion.with(mContext,DDApp.getInstance().user.getB_head())
				.asBitmap()
				.setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap result) {
						if (e != null) return;
						ivBaby.setImageBitmap(result);
						ivBaby.setScaleX(-1);
						ivBaby.setScaleY(1);
					}
				});
	}

	/**
	 * 用户中心家长认证弹窗
	 */
	private void popupParentsCheck(){
		// Reset so that a success from an earlier popup does not open user info on this dismiss.
		isRight=false;
		View pop = LayoutInflater.from(this).inflate(R.layout.pop_parents_check, null);
		// A full-screen, focusable popup. Its dismiss listener is the only path from here to
		// UserInfoActivity.
		popParentsCheck = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popParentsCheck.setTouchable(true);
		popParentsCheck.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
					if(isRight){
						UserInfoActivity.actionStart(MainPageActivity.this);
					}
			}
		});
		popParentsCheck.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
		popParentsCheck.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

		Button btnClose = (Button)pop.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
				popParentsCheck.dismiss();
			}
		});


		DTextView dtvQuestion = (DTextView)pop.findViewById(R.id.ppc_tv_check);
		// Math.random() is below 1, so each factor is in 0 to 8. The product is therefore 0 to 64
		// and has at most two digits, which the keypad logic relies on.
		int first= (int) (Math.random()*9);
		int second= (int) (Math.random()*9);
		final int product=first*second;
		String question = first+"  ×  "+second+"  =  ";
		dtvQuestion.setText(question);

		final TextView edtResult = (TextView)pop.findViewById(R.id.ppc_edt_check);
		edtResult.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(Integer.parseInt(edtResult.getText().toString())==product){
				}
			}

		});
		GridView gv = (GridView)pop.findViewById(R.id.ppc_gv_num);
		// Keypad digits 0 to 9 in order. Each cell's text is parsed back to an int on tap.
		final ArrayList<String> numbers = new ArrayList<String>() {
			{
				add("0");
				add("1");
				add("2");
				add("3");
				add("4");
				add("5");
				add("6");
				add("7");
				add("8");
				add("9");
			}
		};
		final View rlShake = pop.findViewById(R.id.ppc_rl_shake);
		gv.setAdapter(new CommonAdapter<String>(this,numbers,R.layout.item_num) {
			@Override
			public void convert(ViewHolder helper, final String item) {
				helper.setText(R.id.in_dtv_num,item);
				helper.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
						int i= Integer.parseInt(item);
						// A one-digit product passes on one correct tap. A two-digit product needs
						// the tens digit and then the units digit. For 7 × 8 = 56, productNum is
						// {5, 6}: tapping 5 writes "5" into the field, then tapping 6 passes. Any
						// wrong tap shakes the panel and leaves the field as it was.
						if(product<10){
							if(i==product){
								isRight=true;
								popParentsCheck.dismiss();
							}else{
								Animation shake = AnimationUtils.loadAnimation(MainPageActivity.this, R.anim.shake);
								rlShake.startAnimation(shake);
							}
						}else{
							int[] productNum={product/10,product%10};
							// An empty field means the tens digit is expected next. Any text in it
							// means the units digit is expected.
							if(edtResult.getText().toString().equals("")){
								if(productNum[0]==i){
									edtResult.setText(i+"");
								}else{
									Animation shake = AnimationUtils.loadAnimation(MainPageActivity.this, R.anim.shake);
									rlShake.startAnimation(shake);
								}
							}else{
								if(productNum[1]==i){//正确时
									isRight=true;
									popParentsCheck.dismiss();
								}else{//错误时
									Animation shake = AnimationUtils.loadAnimation(MainPageActivity.this, R.anim.shake);
									rlShake.startAnimation(shake);
								}
							}
						}
					}
				});
			}
		});
	}

	/*
	每日签到
	 */
	private void popDay() {
		// The key combines today's date with the user id, so each user gets one stored sign-in per
		// date.
		signInKey= TimeUtil.getDate(System.currentTimeMillis())+ DDApp.getInstance().user.getId();
		// If the key is already stored, the panel is hidden with no request.
		if(PreferenceUtils.getPrefBoolean(mContext,signInKey,false)){
			mPopDay.setVisibility(View.GONE);
		}else {
			Ion.with(mContext, "https://api.cubstudio.example/Account/SeriesLogin")
					.setBodyParameter("Token", DDApp.getInstance().token)
					.setBodyParameter("Uid", DDApp.getInstance().user.getId())
					.asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception e, JsonObject result) {
							if (e != null) {
								DT.showShort(mContext.getApplicationContext(), R.string.net_error);
							} else if (result.isJsonNull()) {
								DT.showShort(mContext.getApplicationContext(), R.string.net_error);
							} else if (result.get("Code").getAsInt() == 2) {
								PreferenceUtils.setPrefBoolean(mContext, signInKey,true);

							} else if (result.get("Code").getAsInt() == 0 || result.get("Code").getAsInt() == 1) {
								mPopDay.setVisibility(View.VISIBLE);
								int key = result.get("Result").getAsInt() % 7;
								days.clear();
								for (int i = 0; i < 7; i++) {
									if (i < key) {
										days.add(new Day((i + 1) * 5, true, false));
									} else if (i == key) {
										days.add(new Day((i + 1) * 5, false, true));
									} else {
										days.add(new Day((i + 1) * 5, false, false));
									}
								}
								adapterDay.notifyDataSetChanged();

							} else {
								// Any other code shows the server's Msg, or the generic network
								// error if there is none.
								if (!result.has("Msg")) {
									DT.showShort(mContext.getApplicationContext(), R.string.net_error);
								} else {
									DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
								}
							}
						}
					});
		}
	}
/*
	每日签到领取奖励
 */
	private void getReward() {
		// Claims today's reward. The panel is hidden as soon as any reply arrives, success or not.
		Ion.with(mContext, "https://api.cubstudio.example/Account/GetPrize")
				.setBodyParameter("Token", DDApp.getInstance().token)
				.setBodyParameter("Uid", DDApp.getInstance().user.getId())
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						mPopDay.setVisibility(View.GONE);
						if (e != null) {
							DT.showShort(mContext.getApplicationContext(), R.string.net_error);
						} else if (result.isJsonNull()) {
							DT.showShort(mContext.getApplicationContext(), R.string.net_error);
						} else if (result.get("Code").getAsInt() == 0) {
							// On success, today's key is stored so popDay won't show the panel
							// again today. The user info is then fetched so the shared user object
							// picks up the change.
							PreferenceUtils.setPrefBoolean(mContext, signInKey,true);
							Ion.with(mContext,"https://api.cubstudio.example/Account/GetUserInfo")
									.setBodyParameter("Uid", DDApp.getInstance().user.getId())
									.setBodyParameter("Token",DDApp.getInstance().token)
									.asJsonObject()
									.setCallback(new FutureCallback<JsonObject>() {
										@Override
										public void onCompleted(Exception e, JsonObject result) {
											if (e != null) {
												DT.showShort(mContext.getApplicationContext(), R.string.net_error);
											} else if (result.isJsonNull()) {
												DT.showShort(mContext.getApplicationContext(), R.string.net_error);
											} else if (result.get("Code").getAsInt() != 0) {
												if (!result.has("Msg")) {
													DT.showShort(mContext.getApplicationContext(), R.string.net_error);
												} else {
													DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
												}
											} else {
												// Overwrites the shared user's fields from the
												// reply's Result object.
												DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject());
											}
										}
									});

						} else {
							if (!result.has("Msg")) {
								DT.showShort(mContext.getApplicationContext(), R.string.net_error);
							} else {
								DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
							}
						}
					}
				});
	}

	/**
	 * Posts token and uid. Code 0 stores today's sign-in key as getReward does, and other replies
	 * show Msg or the generic error.
	 */
	private void reqReward() {
		Ion.with(mContext, "https://api.cubstudio.example/Video/Search")
				.setBodyParameter("Token", DDApp.getInstance().token)
				.setBodyParameter("Uid", DDApp.getInstance().user.getId())
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DT.showShort(mContext.getApplicationContext(), R.string.net_error);
						} else if (result.isJsonNull()) {
							DT.showShort(mContext.getApplicationContext(), R.string.net_error);
						} else if (result.get("Code").getAsInt() == 0) {
							PreferenceUtils.setPrefBoolean(mContext, signInKey,true);

						} else {
							if (!result.has("Msg")) {
								DT.showShort(mContext.getApplicationContext(), R.string.net_error);
							} else {
								DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
							}
						}
					}
				});
	}
	/*
	检测活动状态
	 */
	private void reqCheckActiviy() {
		// Needs no token or uid. On Code 0, State 0 hides the sign-up entry and any other state
		// shows it, through openSignUp.
		Ion.with(mContext, "http://api.cubstudio.example/PaintingCompetition/GetState")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DT.showShort(mContext.getApplicationContext(), R.string.net_error);
						} else if (result.isJsonNull()) {
							DT.showShort(mContext.getApplicationContext(), R.string.net_error);
						} else if (result.get("Code").getAsInt() == 0) {
							int state=result.get("Result").getAsJsonObject().get("State").getAsInt();
							if(state==0){
								openSignUp(false);
							}else{
								openSignUp(true);
							}
						} else {
							if (!result.has("Msg")) {
								DT.showShort(mContext.getApplicationContext(), R.string.net_error);
							} else {
								DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
							}
						}
					}
				});
	}

	/*
	播放主页背景音乐
	 */
	public void playBackground() {
		// With the sound switch off, no music starts and any existing player is left as it is.
		if(!DDApp.getInstance().soundEffectUtil.soundSwitch){
			return;
		}
		try {
			// Stops a player left from an earlier call before it is replaced, so two tracks don't
			// play at once.
			if(mMediaPlayer!=null) {
				mMediaPlayer.stop();
			}
			mMediaPlayer=MediaPlayer.create(mContext, R.raw.main_background_music);  // 播放一首音乐
			// Loops until stopBackground runs in onPause.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Releases the player and clears the field. The next playBackground then builds a new one, and
	 * repeated calls here do nothing.
	 */
	private void stopBackground(){
		try{
			if(mMediaPlayer!=null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 按返回键执行：
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always returns true, so it is consumed here. Other keys go to the base
		// class.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {

			FragmentManager fragmentManager = getFragmentManager();
	        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
	        // If a fragment such as search is on the back stack, back pops it and re-shows the
	        // buttons that search hid. Otherwise the task moves to the background instead of
	        // finishing this activity.
	        if(backStackEntryCount >0){
	        	fragmentManager.popBackStack();
	            btnCollection.setVisibility(View.VISIBLE);
	            btnUpload.setVisibility(View.VISIBLE);
	        } else {
	        	this.moveTaskToBack(true);
	        }
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
