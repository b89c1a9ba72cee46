/*
 * Launch screen that signs the user in before opening the main page. onCreate either closes at
 * once or shows the layout and calls login. login signs in with a token saved in preferences and
 * falls back to loginByVisitor, which signs in by device id. Both success paths write the returned
 * token to DDApp and preferences, fill DDApp's user from the result, and call jump, which opens
 * MainPageActivity one second later and closes this screen. A request error, a JSON null body, or
 * a failure code without Msg only shows a toast and leaves this screen open with no further step.
 */
package com.cyvevio.bear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyvevio.bear.R;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.DeviceUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;

public class SplashActivity extends BaseActivity {


    /**
     * Left empty because the layout is set in onCreate, and only when the screen is not being
     * dismissed.
     */
    @Override
    protected void initView() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought forward, so the splash
        // closes without showing its layout or signing in again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.a_splash);
            login();
        }
    }


    private void login() {
        // The empty default means no token has been saved, which sends the flow straight to
        // visitor sign-in.
        String token = PreferenceUtils.getPrefString(mContext, "token", "");
        if (!token.isEmpty()) {
            Ion.with(mContext, "https://api.kidsvideo.example/Account/LoginByToken").setBodyParameter("token", token)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            } else if (result.isJsonNull()) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            } else {
                                // A non-zero Code is a failure. When the server supplies Msg, the
                                // stored token is treated as rejected and a fresh visitor sign-in
                                // is tried; otherwise only the network error toast is shown.
                                if (result.get("Code").getAsInt() != 0) {
                                    if (!result.has("Msg")) {
                                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                    } else {
                                        loginByVisitor();
                                    }
                                } else {
                                    // The token in the response replaces the saved one, so the
                                    // next launch signs in with the newest token.
                                    DDApp.getInstance().token = result.get("Result").getAsJsonObject().get("Token").getAsString();
                                    PreferenceUtils.setPrefString(mContext, "token", DDApp.getInstance().token);
                                    DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject().get("BabyInfo")
                                            .getAsJsonObject());
                                    DDApp.getInstance().user.setId(result.get("Result").getAsJsonObject().get("Uid")
                                            .getAsString());
                                    // Any LoginType other than 0 maps to user type 1; for example,
                                    // 2 gives 1.
                                    int loginType = result.get("Result").getAsJsonObject().get("LoginType").getAsInt();
                                    if (loginType == 0) {
                                        DDApp.getInstance().user.setType(0);
                                    } else {
                                        DDApp.getInstance().user.setType(1);
                                    }


                                    jump();
                                }
                            }
                        }
                    });
        } else {
            loginByVisitor();
        }
    }

    /**
     * Signs in as a visitor, using the device id as the code parameter. Unlike login, a failure
     * code that carries Msg shows that message as a toast instead of trying another sign-in.
     */
    private void loginByVisitor() {
        Ion.with(mContext, "https://api.kidsvideo.example/Account/LoginTemp")
                .setBodyParameter("code", DeviceUtil.getDeviceId(mContext.getApplicationContext()))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else {
                    if (result.get("Code").getAsInt() != 0) {
                        if (!result.has("Msg")) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            DT.showShort(mContext.getApplicationContext(), result.get("Msg")
                                    .getAsString());
                        }
                    } else {
                        // The success handling matches login: the token is stored in DDApp and
                        // preferences, the user is filled from BabyInfo and Uid, and the type is
                        // set from LoginType.
                        DDApp.getInstance().token = result.get("Result").getAsJsonObject().get("Token").getAsString();
                        PreferenceUtils.setPrefString(mContext, "token", DDApp.getInstance().token);
                        DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject().get("BabyInfo")
                                .getAsJsonObject());
                        DDApp.getInstance().user.setId(result.get("Result").getAsJsonObject().get("Uid")
                                .getAsString());
                        int loginType = result.get("Result").getAsJsonObject().get("LoginType").getAsInt();
                        if (loginType == 0) {
                            DDApp.getInstance().user.setType(0);
                        } else {
                            DDApp.getInstance().user.setType(1);
                        }


                        jump();
                    }
                }
            }
        });
    }


    /**
     * Waits 1000 ms so the splash stays visible, then opens MainPageActivity. It finishes this
     * activity so Back does not return to the splash.
     */
    private void jump() {

        new Handler().postDelayed(new Runnable() {



            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashActivity.this, MainPageActivity.class);
                startActivity(mainIntent);
                finish();
            }

        }, 1000);

    }

}
