/*
 * Builds a share panel whose three icons each play a press sound and then share the current video
 * (mDVideo) as a webpage through the WeChat timeline, Weibo or QQ. All three shares build the same
 * link from the video id, prefix the title and description with one fixed string, and use the
 * launcher icon as the thumbnail. Weibo and QQ report back through callbacks, and only their
 * completion callbacks call reqHeadLock. reqHeadLock posts the app token to the server and shows a
 * toast only when that request fails or returns a non-zero Code. Every click path reads mDVideo
 * without a null check, so it must hold a video before any icon is tapped.
 */
package com.cyvevio.bear.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.weibo.AccessTokenKeeper;
import com.cyvevio.bear.wxapi.Util;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareFragment extends BaseFragment {
    /**
     * Video being shared; its id, name and introduction feed every share message.
     */
    DVideo mDVideo;
    // IWeiboShareAPI的实例
    private IWeiboShareAPI mWeiboShareAPI = null;
    View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        mRootView = inflater.inflate(R.layout.pop_share, container, false);
        // share2Weibo sends through this instance, so it is created and registered before any
        // click listener exists.
        mWeiboShareAPI = WeiboShareSDK
                .createWeiboAPI(getContext(), "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        ImageView ivPyq = (ImageView) mRootView.findViewById(R.id.ps_iv_pyq);
        ivPyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon,1);

                // The WeChat API object comes from the application singleton rather than being
                // created per click.
                IWXAPI api = DDApp.getInstance().getWXApi();
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://api.demo-host.example/video/share?videoid=" + mDVideo.getId();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "熊小米：" + mDVideo.getName();
                msg.description = "熊小米：" + mDVideo.getIntroduction();
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                msg.thumbData = Util.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction tag is "webpage" followed by the current epoch milliseconds,
                // e.g. "webpage12345", so repeated shares get distinct tags.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // Timeline scene posts to the user's feed instead of a single chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        });
        ImageView ivWeibo = (ImageView) mRootView.findViewById(R.id.ps_iv_weibo);
        ivWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon,1);
                share2Weibo();
            }
        });
        ImageView ivQQ = (ImageView) mRootView.findViewById(R.id.ps_iv_qz);
        ivQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon,1);
                // A new Tencent instance is created on every click; the share result is reported
                // to qZoneShareListener.
                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
                Bundle params = new Bundle();
                params.putInt("cflag", 1);
                params.putInt("req_type", 1);
                params.putString("title", "熊小米：" + mDVideo.getName());
                params.putString("summary", "熊小米：" + mDVideo.getIntroduction());
                params.putString("targetUrl", "http://api.demo-host.example/video/share?videoid=" + mDVideo.getId());
                mTencent.shareToQQ(getActivity(), params, qZoneShareListener);
            }
        });
        return mRootView;
    }

    /**
     * Only onComplete does anything, so reqHeadLock runs after a completed QQ share but not after
     * a cancel or error.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onComplete(Object response) {
            reqHeadLock();
        }
    };

    /**
     * A null type yields just the millisecond timestamp; otherwise the type is prefixed, as in
     * "webpage" + 12345 giving "webpage12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Builds a webpage message and sends it with the stored Weibo token, or an empty string when
     * none is stored. On onComplete the token in the returned bundle is saved and reqHeadLock
     * runs; exceptions and cancels are ignored.
     */
    private void share2Weibo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj();

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(getContext(), "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getContext().getApplicationContext());
        // Empty token when nothing is stored, so sendRequest still gets a non-null string.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(getActivity(), request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Saving the returned token lets the next share reuse it through readAccessToken.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getActivity().getApplicationContext(), newToken);
                reqHeadLock();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID per call gives every shared object its own identity.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "熊小米：" + mDVideo.getName();
        mediaObject.description = "熊小米：" + mDVideo.getIntroduction();

        // 设置 Bitmap 类型的图片到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = "http://api.demo-host.example/video/share?videoid=" + mDVideo.getId();
        mediaObject.defaultText = "熊小米视频";
        return mediaObject;
    }

    /**
     * Posts the app token to the server after a completed share; a Code of 0 is silent and every
     * failure ends in a toast.
     */
    private void reqHeadLock() {
        Ion.with(getContext(), "https://api.demo-host.example/Video/FirstShare")
                .setBodyParameter("token", DDApp.getInstance().token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A transport error or JSON null result shows the generic message; e is
                        // checked first, so result is only touched when the request succeeded.
                        if (e != null || result.isJsonNull()) {
                            DT.showShort(getContext(), "网络错误，请稍后重试。");
                            return;
                        }
                        // A non-zero Code with no Msg field falls back to the generic message.
                        if (result.get("Code").getAsInt() != 0 && !result.has("Msg")) {
                            DT.showShort(getContext(), "网络错误，请稍后重试。");
                            return;
                        }
                        // A non-zero Code with Msg shows the server's text, e.g. Code 3 with Msg
                        // "x" toasts "x".
                        if (result.get("Code").getAsInt() != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(getContext(), R.string.net_error);
                                return;
                            } else {
                                DT.showShort(getContext(), result.get("Msg").getAsString());
                                return;
                            }
                        }
                    }
                });
    }
}
