package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevio.bear.activity.LoginActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.UserInfoActivity;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.koushikdutta.ion.Ion;
import com.ypy.eventbus.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Backend;

/** Starts the stand-in backend and drives the app from its launcher activity, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;
    protected Application app;
    private final List<Activity> screens = new ArrayList<>();

    @Before
    public void startBackend() {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 15 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, because idle() moves the looper's fake clock forward on
        // its own.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                // The latest toast goes into the failure message, since the app reports most
                // outcomes through toasts.
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            idle();
        }
    }

    protected void idle() throws InterruptedException {
        // Runs main-looper tasks that fall due within the next 50 ms of the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The real sleep gives background threads, such as network calls, time to answer. Each
        // round adds 50 ms of looper time.
        Thread.sleep(20);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // Reporting window focus lets findFocus return the view the window focused.
        T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        // Robolectric's getCurrentFocus answers only what a test sets: hand it the view the window focused
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        // Kept so endProcess can unregister every opened screen from the bus.
        screens.add(activity);
        return activity;
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** Waits for the next activity the app starts, checks its type and opens it with the app's intent. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        // A lambda cannot assign a local, so a one-element array carries the intent out.
        // getNextStartedActivity consumes each intent, so calls take them in order.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return open(type, started[0]);
    }

    /** Launches the app from its launcher intent and follows it to the home screen. */
    protected MainPageActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        // The launcher activity is built directly, not through open(). It only routes to the home
        // screen.
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        return next(MainPageActivity.class);
    }

    /** Signs in on the login screen with a phone number and the SMS code the backend logged. */
    protected void signIn(String mobile) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_id)).setText(mobile);
        click(login, R.id.al_btn_check);
        // The backend records the code only once the check request reaches it, so this waits for
        // it.
        waitFor(() -> backend.smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.edt_pw)).setText(backend.smsCode(mobile));
        click(login, R.id.al_btn_login);
        waitFor(login::isFinishing);
    }

    /** Searches on the home screen (opening the search fragment if needed) and taps the result of that name. */
    protected void tapSearchResult(MainPageActivity home, String name) throws Exception {
        // The search field exists only once the search fragment is shown.
        if (home.findViewById(R.id.ps_edt_search) == null) {
            click(home, R.id.am_btn_search);
            idle();
        }
        ((EditText) home.findViewById(R.id.ps_edt_search)).setText(name);
        click(home, R.id.ps_btn_search);
        GridView grid = (GridView) home.findViewById(R.id.ps_gv_search);
        waitFor(() -> childWithText(grid, R.id.ia_tv_name, name) != null);
        childWithText(grid, R.id.ia_tv_name, name).findViewById(R.id.ia_rl_main).performClick();
    }

    /** The shown child of a list or grid whose text view {@code textId} reads {@code text}, or null. */
    protected static View childWithText(ViewGroup list, int textId, String text) {
        // Only laid-out children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The popup window shown last, and its content. */
    protected PopupWindow popupWindow() {
        return shadowOf(app).getLatestPopupWindow();
    }

    protected View popup() {
        return popupWindow().getContentView();
    }

    /** Waits until the Ion requests made with this live context are answered (for answers that show nothing). */
    protected void waitForRequests(Object context) throws Exception {
        waitFor(() -> Ion.getDefault(app).getPendingRequestCount(context) == 0);
        idle();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the user centre from home as a parent does: through the parents' check, answered on its number pad. */
    protected UserInfoActivity openUserCentre(MainPageActivity home) throws Exception {
        click(home, R.id.am_iv_parents_mask);
        View check = popup();
        // The check text must start with a digit, or split yields an empty first element. For
        // example, "7×8=?" gives factors 7 and 8.
        String[] factors = ((TextView) check.findViewById(R.id.ppc_tv_check)).getText().toString().split("\\D+");
        GridView pad = check.findViewById(R.id.ppc_gv_num);
        for (char digit : String.valueOf(Integer.parseInt(factors[0]) * Integer.parseInt(factors[1])).toCharArray()) {
            // The adapter position is used as the digit. For 56, the cells at positions 5 then 6
            // are clicked.
            pad.getAdapter().getView(digit - '0', null, pad).performClick();
        }
        return next(UserInfoActivity.class);
    }

    /** Recharges through the user centre's WeChat Pay; the test then pays the order, as only a test may. */
    protected void recharge(int coins) throws Exception {
        UserInfoActivity user = open(UserInfoActivity.class);
        click(user, R.id.aui_iv_recharge);
        View pop = popup();
        ((TextView) pop.findViewById(R.id.pr_rt_value)).setText(String.valueOf(coins));
        pop.findViewById(R.id.pr_iv_wxpay).performClick();
        String uid = DDApp.getInstance().user.getId();
        // The order reaches the backend asynchronously after the pay button's request.
        waitFor(() -> backend.lastOrder(uid) != null);
        // The backend marks the order paid directly, since no payment app runs here.
        backend.payOrder(backend.lastOrder(uid));
    }

    /** Records the codes of the DDEvents the app posts from now on (until the test ends). */
    public static class EventLog {
        public final List<Integer> codes = new ArrayList<>();

        /**
         * The bus finds and calls public methods named onEvent by their parameter type.
         */
        public void onEvent(DDEvent event) {
            codes.add(event.getEvent());
        }
    }

    private EventLog eventLog;

    protected EventLog recordEvents() {
        // Only one recorder is kept per test. A second call replaces the field, and endProcess
        // unregisters only the latest.
        EventBus.getDefault().register(eventLog = new EventLog());
        return eventLog;
    }

    /** The app's process ends with the test: its screens and recorder stop getting events (the bus outlives it here). */
    @After
    public void endProcess() {
        // The default bus is static and outlives the test. Screens still registered would receive
        // the next test's events.
        for (Activity screen : screens) {
            EventBus.getDefault().unregister(screen);
        }
        if (eventLog != null) {
            EventBus.getDefault().unregister(eventLog);
        }
        // Asserted last, so a failure here still leaves the bus unregistered.
        assertEquals("API calls that sent a token or sign-in secret over plain http", Collections.emptyList(),
                backend.takeCleartextSecrets());
    }
}
