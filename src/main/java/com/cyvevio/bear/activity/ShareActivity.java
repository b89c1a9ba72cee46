/*
 * Shares a video, passed in as an intent extra, to WeChat Moments, Weibo or QQ through their SDKs.
 * Each share tap first calls reqHeadLock, which tells the server a share happened and toasts only
 * on failure. It then plays the press sound and builds a message with the video's name,
 * introduction and a link carrying its id. The Weibo API is created and registered in onCreate,
 * before any tap can use it, and Weibo results return through onNewIntent into onResponse as
 * toasts. QQ results go to qZoneShareListener, which finishes the screen.
 */
package com.cyvevio.bear.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.weibo.AccessTokenKeeper;
import com.cyvevio.bear.wxapi.Util;
import com.cyvevio.d5.util.DL;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse can deliver share results to
 * onResponse.
 */
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {

    DVideo mDVideo;

    /**
     * The video is stored under the key data, and onCreate reads it back with getSerializableExtra
     * under the same key.
     */
    public static void actionStart(Activity c, DVideo data) {
        Intent i = new Intent(c, ShareActivity.class);
        i.putExtra("data", data);
        c.startActivity(i);
    }
    private IWeiboShareAPI  mWeiboShareAPI = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_share);
        mDVideo = (DVideo) getIntent().getSerializableExtra("data");
        bundle=getIntent().getExtras();

        // The API must be registered before share2Weibo calls sendRequest. When the activity is
        // recreated from saved state, any Weibo result in the launching intent is handled right
        // away.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShareActivity.this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        initView();
    }
    private Bundle bundle;
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bundle=intent.getExtras();
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    @Override
    public void onResponse(BaseResponse baseResp) {
        // A null response is ignored. Error codes other than OK, cancel and fail produce no toast,
        // and the fail toast appends the SDK's errMsg.
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    DT.showShort(getApplicationContext(),"分享成功");
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    DT.showShort(getApplicationContext(),"取消分享");
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    DT.showShort(getApplicationContext(),"分享失败" + baseResp.errMsg);
                    break;
            }
        }
    }

    @Override
    protected void initView() {

        ImageView ivPyq = (ImageView) $(R.id.is_iv_pyq);
        ivPyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server notification runs asynchronously, and its outcome does not hold back
                // the WeChat request built below.
                reqHeadLock();
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);

                IWXAPI api = DDApp.getInstance().getWXApi();


                WXWebpageObject webpage = new WXWebpageObject();
                // All three targets share the same link, title and description: the share URL with
                // the video id, plus the name and introduction after a fixed prefix.
                webpage.webpageUrl = "http://api.cartoon-app.example/video/share?videoid=" + mDVideo.getId();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "熊小米：" + mDVideo.getName();
                msg.description = "熊小米：" + mDVideo.getIntroduction();
                // The launcher icon is decoded on each tap and converted to bytes by
                // Util.bmpToByteArray to serve as the thumbnail.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                msg.thumbData = Util.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // buildTransaction tags the request with the current time in milliseconds.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneTimeline sends the message to Moments rather than to a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        });

        ImageView ivWeibo = (ImageView) $(R.id.is_iv_weibo);
        ivWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqHeadLock();
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                share2Weibo();
            }
        });

        ImageView ivQQ = (ImageView) $(R.id.is_iv_qz);
        ivQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqHeadLock();
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);

                // A new Tencent instance is created on every tap. The cflag and req_type values
                // are passed as given.
                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                final Bundle params = new Bundle();
                params.putInt("cflag", 1);
                params.putInt("req_type", 1);
                params.putString("title", "熊小米：" + mDVideo.getName());
                params.putString("summary", "熊小米：" + mDVideo.getIntroduction());
                params.putString("targetUrl", "http://api.cartoon-app.example/video/share?videoid=" + mDVideo.getId());
                mTencent.shareToQQ(ShareActivity.this, params, qZoneShareListener);

            }
        });

    }

    /**
     * Every QQ outcome (cancel, error or completion) finishes mContext; errors and completions are
     * logged through DL first.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            mContext.finish();
        }

        @Override
        public void onError(UiError e) {
            DL.d(e.toString());
            mContext.finish();
        }

        @Override
        public void onComplete(Object response) {
            DL.d(response.toString());
            mContext.finish();
        }
    };

    /**
     * Sends one webpage message together with AuthInfo and any token saved earlier. When
     * AccessTokenKeeper returns null, the token variable stays at its initial value. When
     * authorization completes, the new token is saved so later shares can reuse it. Auth
     * exceptions and cancels are ignored here, and the share result itself arrives through
     * onResponse.
     */
    private void share2Weibo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
         weiboMessage.mediaObject = getWebpageObj();
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException exception) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // generateGUID gives the object a fresh identify value on every share.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "熊小米：" + mDVideo.getName();
        mediaObject.description = "熊小米：" + mDVideo.getIntroduction();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = "http://api.cartoon-app.example/video/share?videoid=" + mDVideo.getId();
        mediaObject.defaultText = "熊小米视频";
        return mediaObject;
    }

    /**
     * Posts the token to the first-share endpoint, and a successful reply is ignored. A transport
     * error, a null or JSON-null reply, or a nonzero Code without Msg shows the network message; a
     * nonzero Code with Msg shows Msg.
     */
    private void reqHeadLock() {
        Ion.with(getApplicationContext(), "https://api.cartoon-app.example/Video/FirstShare")
                .setBodyParameter("token", DDApp.getInstance().token)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null || result == null) {
                    DT.showShort(getApplicationContext(), "网络错误，请稍后重试。");
                    return;
                }
                if (result.isJsonNull()) {
                    DT.showShort(getApplicationContext(), "网络错误，请稍后重试。");
                    return;
                }

                if (result.get("Code").getAsInt() != 0 && !result.has("Msg")) {
                    DT.showShort(getApplicationContext(), "网络错误，请稍后重试。");
                    return;
                }
                if (result.get("Code").getAsInt() != 0) {
                    if (!result.has("Msg")) {
                        DT.showShort(getApplicationContext(), R.string.net_error);
                        return;
                    } else {
                        DT.showShort(getApplicationContext(), result.get("Msg").getAsString());
                        return;
                    }
                }
            }
        });
    }

    /**
     * Returns the type followed by the current milliseconds, for example webpage followed by the
     * millisecond count. A null type gives only the milliseconds, because the conditional applies
     * the concatenation to the non-null branch alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
}
