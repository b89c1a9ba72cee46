package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.User;
import com.way.util.PreferenceUtils;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void visitorLoginOpensHome() throws Exception {
        launch();
        assertFalse(DDApp.getInstance().token.isEmpty());
        assertEquals(DDApp.getInstance().token, PreferenceUtils.getPrefString(app, "token", ""));
        assertEquals(true, User.isVisitor());
    }

    @Test
    public void phoneLogin() throws Exception {
        launch();
        signIn("13800000001");
        assertEquals(true, User.isLogin());
    }
}
