/*
 * Drives a login screen that signs the user in by one of five routes: mobile number plus SMS code,
 * a device-bound visitor account, a QQ open id, a WeChat authorization code, or Weibo
 * authorization. Each server route ends the same way on success: the DDApp singleton's token and
 * user are filled from the reply's Result object, a DDEvent 4 is posted on the default EventBus,
 * and the activity finishes. QQ and Weibo results come back through onActivityResult, which hands
 * them to the SDK, and the SDK then calls BaseUiListener or AuthListener. The WeChat code arrives
 * later as DDEvent 7 through onEvent. The SMS-code button is locked by a 60-second TimeCount that
 * getCheck starts and cancels.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvevio.bear.R;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.weibo.AccessTokenKeeper;
import com.cyvevio.d5.util.Checking;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.DeviceUtil;
import com.cyvevio.d5.view.DialogUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.way.util.L;
import com.way.util.PreferenceUtils;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for mContext, mLoadingDialog and the onClick and onEvent hooks that it
 * overrides and then extends through super calls.
 */
public class LoginActivity extends BaseActivity {
    private Tencent mTencent;
    /**
     * One listener instance serves both mTencent.login and Tencent.onActivityResultData. A QQ
     * result reaches BaseUiListener whichever path delivers it.
     */
    IUiListener loginListener = new BaseUiListener();
    private EditText edtId;
    private EditText edtPw;
    private Button mBtnCheck;
    private Button btnLogin;
    private Button btnVisitor;
    private Button btnQQ;
    private Button btnWechat;
    private Button btnWeibo;
    private ImageView mIvWebchat;
    private static final int LOGIN = 1;
    private static final int COMPLETE = 2;
    /**
     * Copied from the edit texts when login is tapped. login builds its request body by reading
     * the edit texts again at call time.
     */
    private String id;
    private String password;
    /**
     * Holds the countdown for the SMS-code button. It stays null until the first getCheck, so
     * onDestroy checks it before cancelling.
     */
    private TimeCount time;

    /**
     * Starts this screen from any context without extras, so onCreate needs none.
     */
    public static void actionStart(Context context) {
        Intent in = new Intent(context, LoginActivity.class);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        initView();
    }

    @Override
    protected void initView() {
        // The id field holds the mobile number. Both getCheck and login send its text as the
        // Mobile parameter.
        edtId = (EditText) findViewById(R.id.edt_id);
        edtId.setTypeface(DDApp.getInstance().getTypeFace());
        edtPw = (EditText) findViewById(R.id.edt_pw);
        edtPw.setTypeface(DDApp.getInstance().getTypeFace());
        mBtnCheck = (Button) findViewById(R.id.al_btn_check);
        // Every button routes its clicks to this activity's onClick, which dispatches on the view
        // id.
        mBtnCheck.setOnClickListener(this);
        mBtnCheck.setTypeface(DDApp.getInstance().getTypeFace());
        btnLogin = (Button) findViewById(R.id.al_btn_login);

        btnLogin.setOnClickListener(this);
        btnVisitor = (Button) findViewById(R.id.al_btn_visitor);
        btnVisitor.setOnClickListener(this);
        btnQQ = (Button) findViewById(R.id.al_btn_qq);
        btnQQ.setOnClickListener(this);
        btnWechat = (Button) findViewById(R.id.al_btn_wechat);
        btnWechat.setOnClickListener(this);
        btnWeibo = (Button) findViewById(R.id.al_btn_weibo);
        btnWeibo.setOnClickListener(this);
    }

    @Override
    public void onEvent(DDEvent ddEvent) {
        super.onEvent(ddEvent);
        // Only event 7 is handled here. super.onEvent has already been given every event,
        // including this one.
        switch (ddEvent.getEvent()) {
            // WeChat authorization code received
            case 7:
                getInfoFromWebChat(ddEvent.getData().toString());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.al_btn_check:
                getCheck();
                break;
            case R.id.al_btn_login:
                id = edtId.getText().toString();
                password = edtPw.getText().toString();
                // The id is checked before the code, so with both fields empty only the username
                // prompt appears and no request is sent.
                if (TextUtils.isEmpty(id)) {
                    DT.showShort(mContext.getApplicationContext(), "请填写用户名");
                } else if (TextUtils.isEmpty(password)) {
                    DT.showShort(mContext.getApplicationContext(), "请填写验证码");
                } else {
                    login(id, password);
                }
                break;
            case R.id.al_btn_qq:
                // A new Tencent instance is created on each tap and kept in mTencent. The login
                // outcome goes to loginListener.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
                mTencent.login(this, "all", loginListener);
                break;
            case R.id.al_btn_wechat:

                // 拉去微信的支持
                SendAuth.Req req = new SendAuth.Req();
                // The request is only handed to the WeChat API here. The authorization code comes
                // back separately as DDEvent 7 and is then exchanged in getInfoFromWebChat.
                req.scope = "snsapi_userinfo";
                req.state = "carjob_wx_login";
                DDApp.getInstance().getWXApi().sendReq(req);

                mLoadingDialog = DialogUtil.createLoadingDialog2(this, "正在拉起微信...");
                mLoadingDialog.showAtLocation(this.getCurrentFocus(), Gravity.CENTER, 0, 0);

                break;
            case R.id.al_btn_weibo:

                // The SsoHandler is kept in a field so that onActivityResult can pass the
                // returning authorization to authorizeCallBack.
                mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", null);
                mSsoHandler = new SsoHandler(this, mAuthInfo);
                mSsoHandler.authorize(new AuthListener());

                break;
            case R.id.al_btn_visitor:
                loginByVisitor();
                break;
        }
    }

    /**
     * Posts the device id, mobile number and SMS code as form fields and handles the JSON reply in
     * the callback. The id and pw arguments are not used in the request, because the body reads
     * the edit texts directly.
     */
    private void login(String id, String pw) {

        mLoadingDialog = DialogUtil.createLoadingDialog2(mContext, "loading...");
        mLoadingDialog.showAtLocation(this.getCurrentFocus(), Gravity.CENTER, 0, 0);
        Ion.with(mContext, "https://api.service.example/Account/LoginByCode")
                .setBodyParameter("DeviceId", DeviceUtil.getDeviceId(mContext.getApplicationContext()))
                .setBodyParameter("Mobile", edtId.getText().toString()).setBodyParameter("ValidateCode", edtPw.getText().toString())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // Dismissing first means the loading dialog is cleared on every outcome, including
                // transport errors.
                mLoadingDialog.dismiss();
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }

                if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }
                // A nonzero Code is a server-side failure. For example, a reply with Code 1 and
                // Msg "x" shows a toast reading "x" and leaves the screen open. Without Msg, the
                // generic net_error string is shown.
                if (result.get("Code").getAsInt() != 0) {
                    if (!result.has("Msg")) {
                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        return;
                    }
                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                    return;
                }

                // On Code 0, the Result object supplies Token, BabyInfo and Uid. The token is also
                // stored under the preference key "token".
                DDApp.getInstance().token = result.get("Result").getAsJsonObject().get("Token").getAsString();
                PreferenceUtils.setPrefString(mContext, "token", DDApp.getInstance().token);
                DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject().get("BabyInfo").getAsJsonObject());
                DDApp.getInstance().user.setId(result.get("Result").getAsJsonObject().get("Uid").getAsString());

                // The event is posted after the token and user fields are filled and before finish
                // closes the screen.
                EventBus.getDefault().post(new DDEvent(4));

                DDApp.getInstance().user.setType(1);
                finish();

            }
        });

    }

    /**
     * Logs in with only the device id, sent as the code parameter. Unlike the code, WeChat and QQ
     * routes, it neither writes the token to preferences nor calls setType.
     */
    private void loginByVisitor() {
        mLoadingDialog = DialogUtil.createLoadingDialog2(mContext, "游客登录...");
        mLoadingDialog.showAtLocation(this.getCurrentFocus(), Gravity.CENTER, 0, 0);
        Ion.with(mContext, "https://api.service.example/Account/LoginTemp")
                .setBodyParameter("code", DeviceUtil.getDeviceId(mContext.getApplicationContext())).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        mLoadingDialog.dismiss();

                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            return;
                        }

                        if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            return;
                        }
                        if (result.get("Code").getAsInt() != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                return;
                            }
                            DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            return;
                        }

                        DDApp.getInstance().token = result.get("Result").getAsJsonObject().get("Token").getAsString();
                        DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject().get("BabyInfo").getAsJsonObject());
                        DDApp.getInstance().user.setId(result.get("Result").getAsJsonObject().get("Uid").getAsString());

                        EventBus.getDefault().post(new DDEvent(4));

                        finish();

                    }
                });
    }

    /**
     * Exchanges the WeChat authorization code, sent as Code together with the device id, for the
     * same Result payload that login receives. This callback checks result for null and does not
     * touch mLoadingDialog.
     */
    private void getInfoFromWebChat(String code) {
        Ion.with(mContext, "https://api.service.example/Account/LoginByOpenId").setBodyParameter("Code", code)
                .setBodyParameter("DeviceId", DeviceUtil.getDeviceId(mContext.getApplicationContext())).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null || result == null) {
                    DT.showShort(mContext.getApplicationContext(), "网络错误，请稍后重试。");
                    return;
                }
                if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), "网络错误，请稍后重试。");
                    return;
                }
                // A nonzero Code without Msg shows the literal network-error text here. The next
                // check therefore only handles nonzero codes that carry a Msg.
                if (result.get("Code").getAsInt() != 0 && !result.has("Msg")) {
                    DT.showShort(mContext.getApplicationContext(), "网络错误，请稍后重试。");
                    return;
                }
                if (result.get("Code").getAsInt() != 0) {
                    if (!result.has("Msg")) {
                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        return;
                    }
                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                    return;
                }
                DDApp.getInstance().token = result.get("Result").getAsJsonObject().get("Token").getAsString();

                PreferenceUtils.setPrefString(mContext, "token", DDApp.getInstance().token);
                DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject().get("BabyInfo").getAsJsonObject());
                DDApp.getInstance().user.setId(result.get("Result").getAsJsonObject().get("Uid").getAsString());

                EventBus.getDefault().post(new DDEvent(4));

                DDApp.getInstance().user.setType(1);
                finish();
            }
        });

    }

    /**
     * Posts to the same endpoint as the WeChat route but sends OpenId instead of Code. The success
     * handling is identical, including persisting the token and calling setType(1).
     */
    private void getInfoFromQQ(String qqOpenId) {

        Ion.with(mContext, "https://api.service.example/Account/LoginByOpenId").setBodyParameter("OpenId", qqOpenId)
                .setBodyParameter("DeviceId", DeviceUtil.getDeviceId(mContext.getApplicationContext())).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null || result == null) {
                            DT.showShort(mContext.getApplicationContext(), "网络错误，请稍后重试。");
                            return;
                        }
                        if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), "网络错误，请稍后重试。");
                            return;
                        }
                        if (result.get("Code").getAsInt() != 0 && !result.has("Msg")) {
                            DT.showShort(mContext.getApplicationContext(), "网络错误，请稍后重试。");
                            return;
                        }
                        if (result.get("Code").getAsInt() != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                return;
                            }
                            DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            return;
                        }
                        DDApp.getInstance().token = result.get("Result").getAsJsonObject().get("Token").getAsString();

                        PreferenceUtils.setPrefString(mContext, "token", DDApp.getInstance().token);
                        DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject().get("BabyInfo").getAsJsonObject());
                        DDApp.getInstance().user.setId(result.get("Result").getAsJsonObject().get("Uid").getAsString());

                        EventBus.getDefault().post(new DDEvent(4));

                        DDApp.getInstance().user.setType(1);
                        finish();
                    }
                });

    }

    /**
     * Receives QQ login outcomes. onComplete reads openid from the JSONObject it receives. If the
     * key is missing, a JSONException is raised, and because the exception is only printed, no
     * server login follows. onError logs the error, and onCancel does nothing.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                JSONObject jsonObject = (JSONObject) o;
                String openidString = jsonObject.getString("openid");
                getInfoFromQQ(openidString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            L.e(uiError.errorDetail + "QQQQQQQQ" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
        }

    };

    /**
     * Requests an SMS code for the mobile number. The button is disabled and the countdown started
     * before the request goes out. Each failure path (a blank reply, a nonzero Code, or unparsable
     * JSON) cancels the timer and restores the button so the user can retry at once.
     */
    private void getCheck() {
        if (Checking.isNullorBlank(edtId.getText().toString())) {
            DT.showShort(mContext.getApplicationContext(), "请输入手机号");
        } else {
            mBtnCheck.setClickable(false);
            mBtnCheck.setBackgroundResource(R.mipmap.bg_btn_verification_3);
            // Runs for 60000 ms with 1000 ms ticks. onTick shows whole seconds left: for example,
            // 59400 ms becomes 59400 / 1000 = 59, displayed as "59秒".
            time = new TimeCount(60000, 1000);
            time.start();
            Ion.with(this, "https://api.service.example/Account/ValidateCode")
                    .setBodyParameter("Mobile", edtId.getText().toString()).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception exception, String data) {
                    // A transport failure leaves data without content, so it falls into this
                    // branch and resets the button without showing a message.
                    if (Checking.isNullorBlank(data)) {
                        time.cancel();
                        mBtnCheck.setText("");
                        mBtnCheck.setBackgroundResource(R.drawable.bg_btn_verification);
                        mBtnCheck.setClickable(true);
                    } else {
                        try {
                            JSONObject o = new JSONObject(data);
                            // Code 0 only confirms that the code was sent. The button stays locked
                            // until the countdown's onFinish.
                            if (o.getInt("Code") == 0) {
                                DT.showShort(mContext.getApplicationContext(), "获取成功，验证码稍后会发送到您的手机上。");
                            } else {
                                time.cancel();
                                mBtnCheck.setText("");
                                mBtnCheck.setBackgroundResource(R.drawable.bg_btn_verification);
                                mBtnCheck.setClickable(true);
                                DT.showShort(mContext.getApplicationContext(), o.getString("Msg"));
                            }
                        } catch (JSONException e) {
                            time.cancel();
                            mBtnCheck.setText("");
                            mBtnCheck.setBackgroundResource(R.drawable.bg_btn_verification);
                            mBtnCheck.setClickable(true);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating the button after the activity is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Declared as an inner class so that its callbacks can reach mBtnCheck on the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the same state as the failure paths in getCheck: the original background,
            // empty text and a clickable button.
            mBtnCheck.setBackgroundResource(R.drawable.bg_btn_verification);
            mBtnCheck.setText("");
            mBtnCheck.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disables the button again on every tick, so it stays locked for the whole countdown
            // even if it was re-enabled in between.
            mBtnCheck.setClickable(false);
            mBtnCheck.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // QQ login / app bar request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // The QQ SDK parses the returned Intent and calls loginListener, which leads to
            // getInfoFromQQ on success.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        // mSsoHandler stays null until the Weibo button is tapped, so results for other request
        // codes skip this step.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*** 微博认证授权回调类 */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            // A valid session is saved through AccessTokenKeeper. This path makes no server call,
            // so it sets no DDApp token and posts no DDEvent 4.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);

            } else {
                // When the session is invalid, any code in the Bundle is appended to the failure
                // toast. For example, a code of "21" produces the failure text followed by
                // "Obtained the code: 21".
                String code = values.getString("code");
                String message = "授权失败：";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Weibo SDK failures are only logged, and the login screen stays open.
            L.e("" + e.toString());
        }
    }

    /**
     * Created afresh on each Weibo tap and read by onActivityResult to finish the SSO flow.
     */
    private SsoHandler mSsoHandler;

    /**
     * Holds the app key and redirect URL used to build the SsoHandler.
     */
    private AuthInfo mAuthInfo;

}
