/*
 * Settings screen that stores three toggles, reports and clears the cache, shows about and
 * feedback popups, and switches between logging in and falling back to a visitor session. initView
 * reads the user type and stored preferences to set each control's starting state, and onClick
 * routes button taps by view id. Logging out is a network call: on success it replaces the shared
 * token and user in DDApp, saves the token and posts event 2. onEvent handles events 2 and 4 by
 * keeping the login/logout button's background matched to the current login state.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.cyvevio.bear.R;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.core.User;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.util.DataCleanManager;
import com.cyvevio.d5.util.DeviceUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;
import com.ypy.eventbus.EventBus;

public class SetActivity extends BaseActivity {

    Button btnBack;
    Button btnFeedBack;
    Button btnClear;
    Button btnAbout;
    Button btnVersion;
    Button btnLogout;

    public static void actionStart(Context c) {
        Intent i = new Intent(c, SetActivity.class);
        c.startActivity(i);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_set);
        initView();
        req();
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        // One button serves both roles. Visitors see the login background and are sent to
        // LoginActivity on click; signed-in users see the logout background and trigger logout.
        btnLogout= (Button) findViewById(R.id.btn_logout);
        if(User.isVisitor()){
            btnLogout.setBackgroundResource(R.drawable.bg_btn_login_small);
        }else{
            btnLogout.setBackgroundResource(R.drawable.bg_btn_logout_small);
        }
        btnLogout.setOnClickListener(this);

        // Each switch starts from its stored preference and writes back on every change. The
        // defaults when nothing is stored are false for music and true for NO_WIFI_GO and CACHE.
        Switch sSound = (Switch) findViewById(R.id.switch1);
        sSound.setChecked(PreferenceUtils.getPrefBoolean(mContext, "music", false));
        sSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each of the three switches calls loadSfx with the press_icon sound before
                // storing the new value.
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                PreferenceUtils.setPrefBoolean(mContext, "music", isChecked);
                // Besides the stored preference, the running sound helper's soundSwitch field is
                // updated, so it sees the change without rereading preferences.
                DDApp.getInstance().soundEffectUtil.soundSwitch=isChecked;
            }
        });

        Switch play = (Switch) findViewById(R.id.switch2);
        play.setChecked(PreferenceUtils.getPrefBoolean(mContext, "NO_WIFI_GO", true));
        play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                PreferenceUtils.setPrefBoolean(mContext, "NO_WIFI_GO", isChecked);
            }
        });

        Switch sCache = (Switch) findViewById(R.id.switch3);
        sCache.setChecked(PreferenceUtils.getPrefBoolean(mContext, "CACHE", true));
        sCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                PreferenceUtils.setPrefBoolean(mContext, "CACHE", isChecked);

            }
        });

        btnFeedBack = (Button) findViewById(R.id.as_btn_feedback);
        btnFeedBack.setTypeface(DDApp.getInstance().getTypeFace());
        btnFeedBack.setOnClickListener(this);


        btnClear = (Button) findViewById(R.id.as_btn_clear);
        // getTotalCacheSize may throw; the exception is swallowed and the button keeps the text
        // from the layout.
        try {
            String cache = DataCleanManager.getTotalCacheSize(this);
            btnClear.setText("清除缓存：" + cache);
        } catch (Exception e1) {

        }

        btnClear.setTypeface(DDApp.getInstance().getTypeFace());
        btnClear.setOnClickListener(this);

        btnAbout = (Button) findViewById(R.id.as_btn_about);
        btnAbout.setTypeface(DDApp.getInstance().getTypeFace());
        btnAbout.setOnClickListener(this);

        btnVersion = (Button) findViewById(R.id.as_btn_version);
        // The label is built from DeviceUtil.getVersion applied to the application.
        btnVersion.setText("版本信息：V" + DeviceUtil.getVersion(mContext.getApplication()));
        btnVersion.setTypeface(DDApp.getInstance().getTypeFace());
        btnVersion.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_logout:
                if(User.isVisitor()){
                    LoginActivity.actionStart(mContext);

                }else{
                    logout();
                }
                break;
            case R.id.as_btn_clear:
                // The cache is cleared first and the size recomputed after, so the label shows
                // what remains. If measuring fails, the label keeps the size shown before
                // clearing.
                DataCleanManager.clearAllCache(mContext);
                try {
                    String cache = DataCleanManager.getTotalCacheSize(mContext);
                    btnClear.setText("清除缓存：" + cache);
                } catch (Exception e1) {

                }
                break;
            case R.id.as_btn_about:
                popAboutUs();
                break;
            case R.id.as_btn_feedback:
                popFeeedback();
                break;
        }
    }

    /**
     * Listens for login-state events posted on the event bus, including the event 2 that logout
     * posts itself. Any other event code leaves the button unchanged.
     */
    @Override
    public void onEvent(DDEvent event) {
        super.onEvent(event);
        switch (event.getEvent()) {
            // now signed in as a visitor
            case 2:
                btnLogout.setBackgroundResource(R.drawable.bg_btn_login_small);
                break;
            // now signed in with an account
            case 4:
                btnLogout.setBackgroundResource(R.drawable.bg_btn_logout_small);
                break;
        }
    }

    /**
     * Replaces the current account with a temporary visitor session keyed to the device id.
     * Failures are handled as elsewhere: a transport error or JSON null shows the network message,
     * and a nonzero Code shows Msg when present. On Code 0 the Result object must contain Token,
     * BabyInfo, Uid and LoginType, or the chained get calls throw.
     */
    private void logout() {
        Ion.with(mContext, "https://api.cartoon-app.example/Account/LoginTemp")
                .setBodyParameter("code", DeviceUtil.getDeviceId(mContext.getApplicationContext()))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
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
                    } else {
                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                        return;
                    }
                }
                // The token is held in memory on DDApp for later requests and also saved under the
                // token preference key.
                DDApp.getInstance().token = result.get("Result").getAsJsonObject().get("Token").getAsString();
                PreferenceUtils.setPrefString(mContext, "token", DDApp.getInstance().token);
                // Profile fields come from BabyInfo and the id from Uid. Both are set before event
                // 2 is posted, so listeners read the updated user.
                DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject().get("BabyInfo").getAsJsonObject());
                DDApp.getInstance().user.setId(result.get("Result").getAsJsonObject().get("Uid").getAsString());
                int loginType = result.get("Result").getAsJsonObject().get("LoginType").getAsInt();
                DDApp.getInstance().user.setType(0);

                // Event 2 marks the visitor state; onEvent in this class reacts by switching to
                // the login background.
                EventBus.getDefault().post(new DDEvent(2));
            }
        });

    }

    private void req() {
    }

    private void popAboutUs() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_about_us, null);
        // A full-screen popup; the final true makes it focusable, so it receives key input and the
        // back key closes it.
        final PopupWindow popAboutUs = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popAboutUs.setTouchable(true);
        popAboutUs.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        popAboutUs.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background)); // 必须设置一个背景才能点击外围进行pop的dismmiss

        // Centered on the activity's content view with no offset, so the window must already be
        // attached, as it is when a button tap calls this.
        popAboutUs.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the feedback popup the same way as popAboutUs, then looks up its input fields and
     * applies the shared typeface to its OK button.
     */
    private void popFeeedback() {
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_feedback, null);
        final PopupWindow popFeedback = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popFeedback.setTouchable(true);
        popFeedback.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        popFeedback.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background)); // 必须设置一个背景才能点击外围进行pop的dismmiss

        popFeedback.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

        EditText etContent = (EditText) pop.findViewById(R.id.pf_et_content);
        EditText etReport = (EditText) pop.findViewById(R.id.pf_et_report);
        EditText etNum = (EditText) pop.findViewById(R.id.pf_et_num);
        Button btnOk = (Button) pop.findViewById(R.id.pf_btn_ok);
        btnOk.setTypeface(DDApp.getInstance().getTypeFace());
    }
}
