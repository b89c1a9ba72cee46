/*
 * Shows one DVideo item as a zoomable image detail screen where the user can collect it, share it,
 * read its introduction, send flowers, read and post comments, and buy it. onCreate reads the
 * serialized item and an optional list index from the intent, then initView binds the buttons and
 * starts the Glide image load. Each click goes through onClick to either a popup or an Ion
 * request. The requests share one response-handling pattern and change the shared mDVideo,
 * listComments and popFlower state. A collection change is reported back to the launching activity
 * through setResult, together with the stored index.
 */
package com.cyvevio.bear.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.CommentsAdapter;
import com.cyvevio.bear.bean.Comment;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.core.User;
import com.cyvevio.d5.util.Checking;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.StringUtil;
import com.cyvevio.d5.util.WindowUtl;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class ImgDetailActivity extends BaseActivity {

    /**
     * The item being shown, deserialized from the "data" extra; initView, the popups and every
     * request read its id, name, URL, state and collection flag from here.
     */
    DVideo mDVideo;
    /**
     * Position of the item in the caller's list, taken from the "index" extra and returned
     * unchanged in the result intent; it is -1 when the activity was opened through the Context
     * overload, which passes no index.
     */
    int mIndex;
    PopupWindow popDetail;
    /**
     * Shared by showFlowerPop, popNoFlower and pop3Q, so it holds whichever of those popups was
     * created last; reqFlower dismisses that one on success.
     */
    PopupWindow popFlower;
    PopupWindow popComments;
    /**
     * Layer shown only while the item's state is 0; reqBuy hides it after a successful purchase.
     */
    LinearLayout mLlmask;

    ProgressBar mProgressBar;
    TextView tvTittle;
    Button btnShare, btnMore, btnCollection, btnBack, btnBuy, btnCancel;
    Button ivBtn0, ivBtn1, ivBtn2;
    /**
     * The photo view's layout params as inflated from the layout, captured once in initView so
     * that setIsFullScreen(false) can restore the original size after a switch to MATCH_PARENT.
     */
    RelativeLayout.LayoutParams lp0;

    PhotoView mPhotoView;
    ImageView ivVideoMask;
    /**
     * Toggled only through setIsFullScreen; onKeyDown checks it so that the back key leaves full
     * screen instead of finishing the activity.
     */
    Boolean isFullScreen = false;
    ListView mLvComments;
    CommentsAdapter commentsAdapter;
    EditText etComments;
    /**
     * Reused result intent: every successful collection toggle overwrites its extras and sets it
     * again as the activity result, so the caller sees the final state after several toggles.
     */
    Intent mIntent = new Intent();


    /**
     * Backing list handed to CommentsAdapter; reqCommentsList clears and refills this same
     * instance, so the adapter needs only notifyDataSetChanged and never a new list.
     */
    ArrayList<Comment> listComments = new ArrayList<>();


    /**
     * Opens the detail screen for a result so that the caller gets result code 1 with the updated
     * item and its index after a collection toggle; index should be the item's position in the
     * caller's list.
     */
    public static void actionStart(Activity activity, DVideo data, int index, int requestCode) {
        Intent intent = new Intent(activity, ImgDetailActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("index", index);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the detail screen without an index (mIndex becomes -1) and without a request code, so
     * the collection result set later is not delivered to any caller.
     */
    public static void actionStart(Context context, DVideo data) {
        Intent intent = new Intent(context, ImgDetailActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_img_detail);
        // The extras must be read before initView, because initView dereferences mDVideo for the
        // title, the mask state and the image URL.
        mDVideo = (DVideo) getIntent().getSerializableExtra("data");
        mIndex = getIntent().getIntExtra("index", -1);
        initView();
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
        // Starts the collection button in its "collected" drawable when the item arrives already
        // collected; otherwise the layout's default drawable stays, matching the two drawables
        // reqCollection switches between.
        if (mDVideo != null) {
            if (mDVideo.isCollection()) {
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
        if (WindowUtl.getNavigationBarHeight(mContext) > 0) {
        }
        ivVideoMask = (ImageView) findViewById(R.id.acd_iv_video);
        tvTittle = (TextView) findViewById(R.id.acd_tv_tittle);
        tvTittle.setText(mDVideo.getName());

        mLlmask = (LinearLayout) findViewById(R.id.acd_video_mask);
        // State 0 shows the mask; any other value hides it, for example state 1 gives GONE.
        if (mDVideo.getState() == 0)
            mLlmask.setVisibility(View.VISIBLE);
        else
            mLlmask.setVisibility(View.GONE);

        btnBuy = (Button) findViewById(R.id.acd_btn_buy);
        btnBuy.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.acd_btn_cancel);
        btnCancel.setOnClickListener(this);

        mPhotoView = (PhotoView) findViewById(R.id.ai_photo_view);
        // Captured before any call to setIsFullScreen replaces the params, so lp0 always holds the
        // layout's original sizing.
        lp0 = (RelativeLayout.LayoutParams) mPhotoView.getLayoutParams();
        mPhotoView.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.aid_progress);
        // The spinner is shown before the load starts and is hidden by the listener on either
        // success or failure, so it never stays visible after Glide finishes.
        mProgressBar.setVisibility(View.VISIBLE);
        // Loads the item URL with a fixed query suffix appended, uses a 0.1-scale thumbnail first,
        // and cross-fades into the zoomable view.
        Glide.with(mContext)
                .load(mDVideo.getUrl() + "?imageView2/2/h/400")
                .thumbnail(0.1f)
                /** 加载监听器 */
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling (placing the resource or the error drawable into the target);
                        // the listener only hides the progress bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .crossFade()
                .into(mPhotoView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Routes each bound view to its action; the base class's onClick runs first for every
        // click.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ac_btn_collection:
                // Guards only the collection request; the share, buy and image cases below
                // dereference mDVideo directly.
                if (mDVideo != null)
                    reqCollection();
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
                // Buys the item shown on this screen by passing its own id as the single id sent
                // to the server.
                reqBuy(mDVideo.getId());
                break;
            case R.id.acd_btn_cancel:
                finish();
                break;
            case R.id.ai_photo_view:

                // On API 22 and above, opens the full image with a shared-element transition that
                // pairs mPhotoView with the transition name "img"; older devices start ImgActivity
                // through its plain helper with the same URL.
                if (Build.VERSION.SDK_INT > 21) {
                    Intent intent = new Intent(mContext, ImgActivity.class);
                    intent.putExtra("data", mDVideo.getUrl());
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, mPhotoView, "img").toBundle());
                } else ImgActivity.actionStart(mContext, mDVideo.getUrl());
                break;
        }
    }

    /**
     * Entering full screen stretches the photo view to MATCH_PARENT and hides the back,
     * collection, share, three action buttons, the video mask image and the title; leaving
     * restores lp0 and makes all of them visible again. The more, buy and cancel buttons and the
     * mask layer are not touched in either direction.
     */
    private void setIsFullScreen(Boolean _isFullScreen) {
        isFullScreen = _isFullScreen;
        if (isFullScreen) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mPhotoView.setLayoutParams(lp);
            btnBack.setVisibility(View.GONE);
            btnCollection.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            ivBtn0.setVisibility(View.GONE);
            ivBtn1.setVisibility(View.GONE);
            ivBtn2.setVisibility(View.GONE);
            ivVideoMask.setVisibility(View.GONE);
            tvTittle.setVisibility(View.GONE);
        } else {
            mPhotoView.setLayoutParams(lp0);
            btnBack.setVisibility(View.VISIBLE);
            btnCollection.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
            ivBtn0.setVisibility(View.VISIBLE);
            ivBtn1.setVisibility(View.VISIBLE);
            ivBtn2.setVisibility(View.VISIBLE);
            ivVideoMask.setVisibility(View.VISIBLE);
            tvTittle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while in full screen only restores the normal layout and consumes the key (returns
        // true); in every other case the key goes to the base implementation, which for back
        // finishes the activity.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isFullScreen) {
                    setIsFullScreen(false);
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Builds a new full-screen, focusable popup on each call that shows the item's introduction; a
     * tap anywhere on the popup's root view dismisses it.
     */
    private void showDetailPop() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_cartoon_detail, null);
        popDetail = new PopupWindow(pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popDetail.setTouchable(true);
        popDetail.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popDetail.dismiss();
            }
        });

        TextView tvDetail = (TextView) pop.findViewById(R.id.pcd_tv_detail);
        tvDetail.setText(mDVideo.getIntroduction());
        // A background drawable, here a transparent color, is set so that the popup window draws
        // over the content and can be dismissed by the back key or an outside touch on platform
        // versions that need one.
        popDetail.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        // Anchored to the activity's content view and centred with no offset; since the popup is
        // MATCH_PARENT it covers the whole screen.
        popDetail.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);// 需要指定Gravity
        // Set after showAtLocation; with a MATCH_PARENT popup there is little outside area, so
        // dismissal mostly comes from the root click listener.
        popDetail.setOutsideTouchable(true);
    }

    /**
     * Lets the user pick a flower count with minus and add buttons, then send it with reqFlower;
     * the count lives only in the TextView text, which every handler parses back.
     */
    private void showFlowerPop() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_flower, null);
        popFlower = new PopupWindow(pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popFlower.setTouchable(true);
        popFlower.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFlower.dismiss();
            }
        });
        popFlower.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popFlower.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);// 需要指定Gravity

        // The text must always stay a decimal integer: both step handlers call Integer.parseInt on
        // it, which throws NumberFormatException on any other text.
        final TextView tvValue = (TextView) pop.findViewById(R.id.pf_tv_value);
        Button btnMinus = (Button) pop.findViewById(R.id.pf_btn_minus);
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = Integer.parseInt(tvValue.getText().toString());
                // Stops at zero, so the count never goes negative; for example from "01", minus
                // gives format0Right(0, 2) and a further minus does nothing.
                if (value <= 0) return;
                else {
                    tvValue.setText(StringUtil.format0Right(value - 1, 2));
                }
            }
        });
        Button btnAdd = (Button) pop.findViewById(R.id.pf_btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = Integer.parseInt(tvValue.getText().toString());
                // There is no upper bound here; each tap adds one to the parsed value and rewrites
                // the text with width 2 through format0Right.
                tvValue.setText(StringUtil.format0Right(value + 1, 2));
            }
        });
        Button btnOk = (Button) pop.findViewById(R.id.pf_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is checked by comparing with the exact string "00", so the zero case
                // depends on format0Right producing that text for 0; for a nonzero count the
                // displayed text itself is sent as the Number parameter.
                if (tvValue.getText().toString().equals("00")) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑小红花数量");
                } else
                    reqFlower(tvValue.getText().toString());
            }
        });
    }

    /**
     * Shows the alternative flower popup with cancel and recharge buttons, stored in the same
     * popFlower field so that a later dismiss closes it; the recharge click handler performs no
     * action.
     */
    private void popNoFlower() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_no_flower, null);
        popFlower = new PopupWindow(pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popFlower.setTouchable(true);
        popFlower.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popFlower.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popFlower.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);// 需要指定Gravity
        Button btnCancel = (Button) pop.findViewById(R.id.pnf_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFlower.dismiss();
            }
        });
        Button btnRecharge = (Button) pop.findViewById(R.id.pnf_btn_recharge);
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Shows a simple popup, also stored in popFlower, whose only button (looked up under the id
     * pnf_btn_cancel) dismisses it.
     */
    private void pop3Q() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_3q, null);
        popFlower = new PopupWindow(pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popFlower.setTouchable(true);
        popFlower.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popFlower.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);// 需要指定Gravity
        Button btnOk = (Button) pop.findViewById(R.id.pnf_btn_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFlower.dismiss();
            }
        });
    }

    /**
     * Opens the comments popup: it binds a new CommentsAdapter to the shared listComments, loads
     * the user's head image, wires the send button and then fetches the list. The adapter is
     * created before reqCommentsList runs, because that request's callback calls
     * commentsAdapter.notifyDataSetChanged.
     */
    private void showCommentPop() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_comments, null);
        popComments = new PopupWindow(pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popComments.setTouchable(true);
        popComments.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popComments.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);// 需要指定Gravity

        mLvComments = (ListView) pop.findViewById(R.id.pc_il_main);
        commentsAdapter = new CommentsAdapter(this, listComments);
        mLvComments.setAdapter(commentsAdapter);

        final ImageView ivHead = (ImageView) pop.findViewById(R.id.ich_iv_head);
        // Fetches the current user's head image URL from the app singleton as a bitmap and sets
        // whatever result Ion delivers into the popup's head view.
        Ion.with(mContext, DDApp.getInstance().user.getB_head())
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        ivHead.setImageBitmap(result);
                    }
                });

        // This local EditText shadows the etComments field; the send handler reads and clears the
        // local one inside the popup.
        final EditText etComments = (EditText) pop.findViewById(R.id.ich_et_main);
        etComments.setTypeface(DDApp.getInstance().getTypeFace());
        TextView btnOk = (TextView) pop.findViewById(R.id.pc_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = etComments.getText().toString();
                // Text that Checking.isNullorBlank rejects gets a toast and no request; otherwise
                // the field is cleared as soon as the request is sent, before the server answers.
                if (Checking.isNullorBlank(value)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑评论内容");
                } else {
                    etComments.setText("");
                    reqComments(value);
                }
            }
        });

        // Fetched each time the popup opens, so reopening shows the server's current list rather
        // than the previous contents.
        reqCommentsList();
    }

    /**
     * Sends the collect request with token, user id and item id, and on success flips the local
     * collection flag. The same endpoint and parameters are used for collecting and for removing,
     * so the new state is inferred from the old local flag, not read from the response.
     */
    private void reqCollection() {
        Ion.with(this, "https://api.service.example/Video/CollectionVideo")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("VideoID", mDVideo.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The response handling here is repeated by every request in this
                        // activity: an Ion exception or a JSON null gives the generic
                        // network-error toast, a nonzero "Code" shows "Msg" when present (else the
                        // network error), and only Code 0 counts as success. "Code" must be
                        // present, because getAsInt is called on it directly.
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.isJsonNull()) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            } else {
                                if (result.get("Code").getAsInt() != 0) {
                                    if (!result.has("Msg"))
                                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                    else
                                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                } else {
                                    // Example: an item that arrives collected (isCollection true)
                                    // switches to the plain drawable and the flag becomes false; a
                                    // second successful tap switches it back.
                                    if (mDVideo.isCollection()) {
                                        btnCollection.setBackgroundResource(R.drawable.bg_btn_collection);
                                        mDVideo.setCollection(false);
                                        DT.showShort(mContext.getApplicationContext(), "取消收藏成功");
                                    } else {
                                        btnCollection.setBackgroundResource(R.drawable.bg_btn_collection1);
                                        mDVideo.setCollection(true);
                                        DT.showShort(mContext.getApplicationContext(), "收藏成功");
                                    }
                                    mIntent.putExtra("data", mDVideo);
                                    mIntent.putExtra("index", mIndex);
                                    // Result code 1 with the updated item and its index lets a
                                    // caller that used the for-result overload replace the entry
                                    // at that index; repeated toggles simply overwrite the result.
                                    setResult(1, mIntent);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Replaces listComments with the server's "Result" array and refreshes the adapter; it relies
     * on commentsAdapter already existing, which showCommentPop guarantees by creating it first.
     */
    private void reqCommentsList() {
        Ion.with(this, "https://api.service.example/Comment/List")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("VideoId", mDVideo.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.isJsonNull()) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            } else {
                                if (result.get("Code").getAsInt() != 0) {
                                    if (!result.has("Msg"))
                                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                    else
                                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                } else {
                                    // Clearing first keeps repeated fetches (each popup open and
                                    // each posted comment) from appending duplicates.
                                    listComments.clear();
                                    JsonArray array = result.get("Result").getAsJsonArray();
                                    int n = array.size();
                                    for (int i = 0; i < n; i++) {
                                        // Inserting at index 0 reverses the server's order: an
                                        // array [A, B, C] becomes the list [C, B, A].
                                        listComments.add(0, new Comment(array.get(i).getAsJsonObject()));
                                    }
                                    commentsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Posts the comment text for this item and, on success, fetches the whole list again instead
     * of inserting the new comment locally, so the popup shows the server's version.
     */
    private void reqComments(String value) {
        Ion.with(this, "https://api.service.example/Comment/Create")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("VideoId", mDVideo.getId())
                .setBodyParameter("Content", value)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.isJsonNull()) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            } else {
                                if (result.get("Code").getAsInt() != 0) {
                                    if (!result.has("Msg"))
                                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                    else
                                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                } else {
                                    reqCommentsList();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends the chosen flower count as the string taken from the popup's text; num is final
     * because the callback's closure captures it.
     */
    private void reqFlower(final String num) {
        Ion.with(this, "https://api.service.example/Video/PrizeFlower")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("VideoId", mDVideo.getId())
                .setBodyParameter("Number", num)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.isJsonNull()) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            } else {
                                if (result.get("Code").getAsInt() != 0) {
                                    if (!result.has("Msg"))
                                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                    else
                                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                } else {
                                    // On success the server's "Msg", if any, is shown as the confirmation.
                                    // Then the popup closes and the user info is refreshed.
                                    if (result.has("Msg"))
                                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                    // popFlower is dismissed after showing the message; this
                                    // closes whichever popup was last stored in the field,
                                    // normally the flower picker that started this request.
                                    popFlower.dismiss();
                                    User.refreshInfo(mContext);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds an id from the current time in milliseconds, prefixed by type when it is not null;
     * for example "img" at time 1000 gives "img1000", and null gives "1000".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Buys the item with the given id; on success it starts a user-info refresh, hides the
     * purchase mask and posts an event, in that order, without waiting for the refresh to finish.
     */
    private void reqBuy(String ids) {
        Ion.with(this, "https://api.service.example/Video/BuyVideo")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("VideoId", ids)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.isJsonNull()) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            } else {
                                if (result.get("Code").getAsInt() != 0) {
                                    // Same response handling as the other requests, with the Msg
                                    // test inverted; the behavior is identical.
                                    if (result.has("Msg"))
                                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                    else
                                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                } else {
                                    // Separate follow-up request that reloads the user's account
                                    // data after the purchase; its callback runs later,
                                    // independently of the mask and event steps below.
                                    Ion.with(mContext, "https://api.service.example/Account/GetUserInfo")
                                            .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                                            .setBodyParameter("Token", DDApp.getInstance().token)
                                            .asJsonObject()
                                            .setCallback(new FutureCallback<JsonObject>() {
                                                @Override
                                                public void onCompleted(Exception e, JsonObject result) {
                                                    if (e != null) {
                                                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                                    } else {
                                                        if (result.isJsonNull()) {
                                                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                                        } else {
                                                            if (result.get("Code").getAsInt() != 0) {
                                                                if (!result.has("Msg"))
                                                                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                                                else
                                                                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                                            } else {
                                                                // Overwrites the fields of the app-wide user object
                                                                // in place with the response's "Result" object, so
                                                                // other screens reading DDApp.getInstance().user see
                                                                // the refreshed values.
                                                                DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject());
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                    // Runs right after the refresh request is queued, so the mask
                                    // hides and the event is posted even if the user-info refresh
                                    // later fails.
                                    mLlmask.setVisibility(View.GONE);
                                    // Posts a DDEvent built with 12 on the default EventBus so
                                    // that subscribers elsewhere in the app can react to the
                                    // purchase.
                                    EventBus.getDefault().post(new DDEvent(12));
                                }
                            }
                        }
                    }
                });
    }
}
