/* Stand-in for the Weibo SDK's WeiboShareSDK: shares answer as Weibo does after the user agrees (signing in first when there is no token, then starting the calling activity again with the result). */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    private static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(appKey);
    }

    private static class Api implements IWeiboShareAPI {
        private final String mAppKey;
        private final Handler mMain = new Handler(Looper.getMainLooper());

        Api(String appKey) {
            mAppKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return !TextUtils.isEmpty(mAppKey);
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                   WeiboAuthListener listener) {
            if (TextUtils.isEmpty(token)) {
                // No session yet: Weibo signs the user in first and hands the token to the listener.
                new SsoHandler(activity, authInfo).authorize(listener);
            }
            // No Weibo app or web page is opened. The answer is always ERR_OK, and it is posted to
            // start the calling activity again even while the sign-in above is still pending,
            // unlike Weibo, which answers only after the user acts.
            final Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY);
            answer.setClass(activity, activity.getClass());
            answer.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
            answer.putExtra(EXTRA_ERR_MSG, "");
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(answer);
                }
            });
            return true;
        }
    }
}
