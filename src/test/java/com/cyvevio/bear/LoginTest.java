/*
 * Robolectric tests of the login screen. The paths covered are SMS code login, input validation,
 * visitor login, and WeChat, QQ and Weibo sign-ins. They check User's login state, the app's
 * current user and token, and the token saved in preferences, which savedToken() reads. Event
 * codes sent during a login are captured with recordEvents() before the action.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.cyvevio.bear.activity.LoginActivity;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.User;
import com.cyvevio.bear.weibo.AccessTokenKeeper;
import com.cyvevio.bear.wxapi.WXEntryActivity;
import com.way.util.PreferenceUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    private String savedToken() {
        // The empty default means no token has been saved.
        return PreferenceUtils.getPrefString(app, "token", "");
    }

    @Test
    public void smsCodeLoginMakesAnAccount() throws Exception {
        launch();
        // The visitor token is kept so the test can show that logging in replaces it.
        String visitorToken = DDApp.getInstance().token;
        EventLog events = recordEvents();
        LoginActivity login = open(LoginActivity.class);
        Button check = login.findViewById(R.id.al_btn_check);
        ((EditText) login.findViewById(R.id.edt_id)).setText("13800000101");
        check.performClick();
        waitFor(() -> "获取成功，验证码稍后会发送到您的手机上。".equals(toast()));
        // After requesting a code, the button is disabled and shows a seconds countdown. The
        // pattern accepts anything from 50 to 69.
        assertFalse(check.isClickable());
        assertTrue(check.getText().toString().matches("[56]\\d秒"));
        // Advancing the main looper by 61 seconds runs the countdown out, which re-enables the
        // button and empties its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(check.isClickable());
        assertEquals("", check.getText().toString());

        ((EditText) login.findViewById(R.id.edt_pw)).setText(backend.smsCode("13800000101"));
        click(login, R.id.al_btn_login);
        waitFor(login::isFinishing);
        assertTrue(User.isLogin());
        assertNotEquals(visitorToken, DDApp.getInstance().token);
        assertEquals(DDApp.getInstance().token, savedToken());
        // The whole login must produce exactly one event, and its code must be 4.
        assertEquals(Arrays.asList(4), events.codes);
    }

    @Test
    public void emptyFieldsMalformedNumberAndWrongCodeAreRefused() throws Exception {
        launch();
        LoginActivity login = open(LoginActivity.class);
        EditText id = login.findViewById(R.id.edt_id);
        EditText code = login.findViewById(R.id.edt_pw);
        Button check = login.findViewById(R.id.al_btn_check);
        // The empty cases run in order: code request with no number, login with nothing filled in,
        // then login with a number but no code. Each gives its own toast.
        check.performClick();
        assertEquals("请输入手机号", toast());
        click(login, R.id.al_btn_login);
        assertEquals("请填写用户名", toast());
        id.setText("13800000102");
        click(login, R.id.al_btn_login);
        assertEquals("请填写验证码", toast());

        // A malformed number shows its message asynchronously and must leave the button clickable
        // with no countdown.
        id.setText("12ab");
        check.performClick();
        waitFor(() -> "Please enter a valid mobile number".equals(toast()));
        assertTrue(check.isClickable());
        assertEquals("", check.getText().toString());

        id.setText("13800000102");
        check.performClick();
        waitFor(() -> backend.smsCode("13800000102") != null);
        // Appending a digit makes the typed code differ from the issued one.
        code.setText(backend.smsCode("13800000102") + "0");
        click(login, R.id.al_btn_login);
        waitFor(() -> "Wrong or expired verification code".equals(toast()));
        assertFalse(login.isFinishing());
        // After a refused code the screen stays open and the user is still a visitor.
        assertTrue(User.isVisitor());
    }

    @Test
    public void visitorLoginTakesTheDevicesVisitor() throws Exception {
        launch();
        // The visitor id is captured before signing in, so the test can check that visitor login
        // returns to this same id.
        String visitorId = DDApp.getInstance().user.getId();
        signIn("13800000103");
        EventLog events = recordEvents();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.al_btn_visitor);
        waitFor(login::isFinishing);
        assertEquals(visitorId, DDApp.getInstance().user.getId());
        assertTrue(DDApp.getInstance().user.getB_name().startsWith("Guest"));
        assertEquals(Arrays.asList(4), events.codes);
    }

    @Test
    public void weChatQqAndWeiboSignIns() throws Exception {
        launch();
        LoginActivity weChat = open(LoginActivity.class);
        click(weChat, R.id.al_btn_wechat);
        // The WeChat flow passes through WXEntryActivity, which must finish by itself.
        assertTrue(next(WXEntryActivity.class).isFinishing());
        waitFor(weChat::isFinishing);
        assertTrue(User.isLogin());
        String weChatUser = DDApp.getInstance().user.getId();
        assertEquals(DDApp.getInstance().token, savedToken());

        LoginActivity qq = open(LoginActivity.class);
        click(qq, R.id.al_btn_qq);
        waitFor(qq::isFinishing);
        // The QQ sign-in must switch to a different user from the WeChat one, and the saved token
        // follows it.
        assertNotEquals(weChatUser, DDApp.getInstance().user.getId());
        assertEquals(DDApp.getInstance().token, savedToken());

        // Weibo only keeps its own token: the app's user stays as it was
        String qqUser = DDApp.getInstance().user.getId();
        LoginActivity weibo = open(LoginActivity.class);
        click(weibo, R.id.al_btn_weibo);
        waitFor(() -> AccessTokenKeeper.readAccessToken(app).isSessionValid());
        assertFalse(weibo.isFinishing());
        assertEquals(qqUser, DDApp.getInstance().user.getId());
    }
}
