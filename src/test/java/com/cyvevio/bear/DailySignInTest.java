/*
 * Robolectric tests of the daily streak popup on the home screen. Each test signs in, has the
 * backend record a prize taken yesterday on a three-day streak, and relaunches. It then checks the
 * seven day tiles, claims the reward and checks the flower count. It also checks the saved "signed
 * today" flag, which is read from the default shared preferences through signedToday(). Two
 * further launches check that the popup stays hidden, both when the flag is present and after it
 * has been wiped.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.User;

import org.junit.Test;

public class DailySignInTest extends AppTestBase {

    /** The popup's "signed today" flag: the date followed by the user id. */
    private Boolean signedToday() {
        // Every key is scanned because the date part of the key is not known to the test. Only the
        // pattern of a date followed by the current user's id is matched.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (String key : prefs.getAll().keySet()) {
            if (key.matches("\\d{4}-\\d\\d-\\d\\d" + DDApp.getInstance().user.getId())) {
                return prefs.getBoolean(key, false);
            }
        }
        // Null, rather than false, means no flag has been written yet. The third launch waits on
        // exactly this difference.
        return null;
    }

    @Test
    public void streakPopupRewardsOnceADay() throws Exception {
        launch();
        signIn("13800000031");
        // This gives a streak of three with the last prize taken yesterday, so today counts as the
        // fourth day.
        backend.prizeTakenYesterday(DDApp.getInstance().user.getId(), 3);
        // The guide step is saved before the relaunch. The preference reset further down writes
        // the same value back.
        User.setGuideStep(app, 4);
        MainPageActivity home = launch();
        View pop = home.findViewById(R.id.pop_day);
        waitFor(() -> pop.getVisibility() == View.VISIBLE);
        GridView days = home.findViewById(R.id.pd_gv_day);
        waitFor(() -> days.getChildCount() == 7);
        for (int i = 0; i < 7; i++) { // the 3 days of the streak are marked signed
            View day = days.getChildAt(i);
            // Day i shows (i + 1) * 5, so the first tile shows 5 and the seventh shows 35.
            assertEquals((i + 1) * 5 + "", ((TextView) day.findViewById(R.id.id_tv_num)).getText().toString());
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, day.findViewById(R.id.id_iv_mask).getVisibility());
        }
        click(home, R.id.pd_btn_reward);
        waitFor(() -> DDApp.getInstance().user.getFlower_num() == 30); // 10 + the fourth day's 20
        assertEquals(View.GONE, pop.getVisibility());
        assertEquals(Boolean.TRUE, signedToday());

        // A second launch on the same day must not show the popup again.
        View again = launch().findViewById(R.id.pop_day);
        idle();
        assertEquals(View.GONE, again.getVisibility());

        // the flag lost (another device): the backend answers Code 2, the flag is set again, no popup
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putInt("guide_step", 4)
                .putString("token", DDApp.getInstance().token).commit();
        View third = launch().findViewById(R.id.pop_day);
        // The flag key is gone after the clear, so this waits until the launch writes it back.
        waitFor(() -> signedToday() != null);
        assertTrue(signedToday());
        assertEquals(View.GONE, third.getVisibility());
    }
}
