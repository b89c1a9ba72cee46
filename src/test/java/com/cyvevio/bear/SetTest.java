/*
 * Robolectric tests of the settings screen, which openSettings reaches by signing in and going
 * through the user centre. They cover clearing the cache size, three preference switches, the
 * about and feedback popups, and a logout that turns the account into the device's visitor.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvevio.bear.activity.LoginActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.SetActivity;
import com.cyvevio.bear.activity.UserInfoActivity;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.User;
import com.way.util.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class SetTest extends AppTestBase {

    private SetActivity openSettings(String mobile) throws Exception {
        MainPageActivity home = launch();
        signIn(mobile);
        UserInfoActivity centre = openUserCentre(home);
        click(centre, R.id.aui_btn_set);
        return next(SetActivity.class);
    }

    private int background(View v) {
        // This returns the drawable resource the view's background was created from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void switchesCacheAboutAndFeedback() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.bin");
        // A 3072-byte file in the cache dir makes the cache label show a size other than 0.0KB.
        Files.write(junk.toPath(), new byte[3072]);
        SetActivity set = openSettings("13800000401");
        Button clear = set.findViewById(R.id.as_btn_clear);
        assertTrue(clear.getText().toString().startsWith("清除缓存："));
        assertNotEquals("清除缓存：0.0KB", clear.getText().toString());
        clear.performClick();
        // Clearing resets the label to 0.0KB and deletes the file.
        assertEquals("清除缓存：0.0KB", clear.getText().toString());
        assertFalse(junk.exists());

        click(set, R.id.switch1);
        assertTrue(PreferenceUtils.getPrefBoolean(app, "music", false));
        // The music switch also turns on the sound effect switch.
        assertTrue(DDApp.getInstance().soundEffectUtil.soundSwitch);
        click(set, R.id.switch2);
        // Each default is the opposite of the expected value, so a missing key fails the
        // assertion.
        assertFalse(PreferenceUtils.getPrefBoolean(app, "NO_WIFI_GO", true));
        click(set, R.id.switch3);
        assertFalse(PreferenceUtils.getPrefBoolean(app, "CACHE", true));

        click(set, R.id.as_btn_about);
        assertEquals("关于我们", ((TextView) ((ViewGroup) popup()).getChildAt(0)).getText().toString());
        click(set, R.id.as_btn_feedback);
        assertNotNull(popup().findViewById(R.id.pf_et_content));
    }

    @Test
    public void logoutTurnsTheAccountIntoTheDevicesVisitor() throws Exception {
        SetActivity set = openSettings("13800000402");
        Button logout = set.findViewById(R.id.btn_logout);
        // While signed in, the button shows the logout background.
        assertEquals(R.drawable.bg_btn_logout_small, background(logout));
        EventLog events = recordEvents();
        logout.performClick();
        waitFor(User::isVisitor);
        // Logging out must send exactly one event, with code 2.
        assertEquals(Arrays.asList(2), events.codes);
        assertEquals(R.drawable.bg_btn_login_small, background(logout));
        assertTrue(DDApp.getInstance().user.getB_name().startsWith("Guest"));
        // The new visitor token is saved as the token preference.
        assertEquals(DDApp.getInstance().token, PreferenceUtils.getPrefString(app, "token", ""));

        // As a visitor, the same button now opens the login screen.
        logout.performClick();
        next(LoginActivity.class);
    }
}
