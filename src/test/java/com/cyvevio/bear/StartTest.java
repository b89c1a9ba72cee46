/*
 * Checks how app start-up settles the session. A first launch signs in as a visitor and saves the
 * token in preferences. A relaunch after sign-in reuses the saved token for the same account. A
 * saved token that the server rejects is replaced by a fresh visitor token. forgetSession clears
 * the in-memory user and token between launches, so only the preferences carry over, as after a
 * process restart.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.User;
import com.way.util.PreferenceUtils;

import org.junit.Test;

public class StartTest extends AppTestBase {

    /** The process ends: the app keeps only its saved preferences. */
    private void forgetSession() {
        DDApp.getInstance().user = new User();
        DDApp.getInstance().token = "";
    }

    @Test
    public void visitorLoginOpensHome() throws Exception {
        launch();
        assertFalse(DDApp.getInstance().token.isEmpty());
        assertEquals(DDApp.getInstance().token, PreferenceUtils.getPrefString(app, "token", ""));
        assertTrue(User.isVisitor());
        assertFalse(DDApp.getInstance().user.getId().isEmpty());
        assertEquals(10, DDApp.getInstance().user.getFlower_num());
    }

    @Test
    public void relaunchLogsInWithSavedToken() throws Exception {
        launch();
        signIn("13800000001");
        assertTrue(User.isLogin());
        String uid = DDApp.getInstance().user.getId();
        String token = DDApp.getInstance().token;
        // Memory is cleared before the second launch, so the login assertions that follow prove
        // that the saved token alone restored the account.
        forgetSession();
        launch();
        assertTrue(User.isLogin());
        assertEquals(uid, DDApp.getInstance().user.getId());
        assertEquals(token, DDApp.getInstance().token);
        assertFalse(DDApp.getInstance().user.getB_name().isEmpty());
    }

    @Test
    public void rejectedTokenFallsBackToVisitor() throws Exception {
        // The token is planted before launch so that start-up reads it from preferences; the test
        // expects it to be refused.
        PreferenceUtils.setPrefString(app, "token", "expired-token");
        launch();
        assertTrue(User.isVisitor());
        // The refused value must not survive: the new visitor token replaces it in preferences and
        // in memory alike.
        assertNotEquals("expired-token", PreferenceUtils.getPrefString(app, "token", ""));
        assertEquals(DDApp.getInstance().token, PreferenceUtils.getPrefString(app, "token", ""));
        assertFalse(DDApp.getInstance().user.getId().isEmpty());
    }
}
