/*
 * Robolectric test of the parents' check popup in front of the user centre. A visitor tapping the
 * entry is sent to log in. Once signed in, the quiz asks for the product of two numbers, entered
 * digit by digit on a ten-key pad. The pop field is shared by the test loop and the tap helpers.
 * It holds the latest popup and is null before the first one.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevio.bear.activity.LoginActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.UserInfoActivity;

import org.junit.Test;

public class ParentsCheckTest extends AppTestBase {
    private PopupWindow pop;

    private void tap(int digit) throws Exception {
        GridView pad = pop.getContentView().findViewById(R.id.ppc_gv_num);
        // The pad must show all ten keys before the keys are searched.
        waitFor(() -> pad.getChildCount() == 10);
        for (int i = 0; i < 10; i++) {
            View key = pad.getChildAt(i);
            if (((TextView) key.findViewById(R.id.in_dtv_num)).getText().toString().equals(digit + "")) {
                key.performClick();
                return;
            }
        }
        // Reached only when no key's label matches the digit.
        throw new AssertionError("no key " + digit);
    }

    /** Taps a wrong digit: the question shakes, the popup stays and nothing opens. */
    private void tapWrong(int digit) throws Exception {
        View shake = pop.getContentView().findViewById(R.id.ppc_rl_shake);
        // The old animation is cleared first, so the later check proves that this tap started a
        // new shake.
        shake.clearAnimation();
        tap(digit);
        assertNotNull(shake.getAnimation());
        assertTrue(pop.isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void quizOpensUserCentreOnlyOnTheRightDigits() throws Exception {
        MainPageActivity home = launch();
        click(home, R.id.am_iv_parents_mask); // a visitor is sent to log in
        next(LoginActivity.class);
        signIn("13800000041");
        int product;
        do { // ask again until the product has two digits, checked one by one
            // Any earlier popup is closed before the question is asked again.
            if (pop != null) {
                pop.getContentView().findViewById(R.id.btn_close).performClick();
            }
            click(home, R.id.am_iv_parents_mask);
            pop = shadowOf(app).getLatestPopupWindow();
            String[] q = ((TextView) pop.getContentView().findViewById(R.id.ppc_tv_check)).getText().toString()
                    .split("[^0-9]+");
            product = Integer.parseInt(q[0]) * Integer.parseInt(q[1]);
        } while (product < 10);
        TextView answer = pop.getContentView().findViewById(R.id.ppc_edt_check);
        // Adding 1 mod 10 picks a digit that is always wrong. For a product of 56, the taps are 6
        // (wrong), 5, then 7 (wrong), 6.
        tapWrong((product / 10 + 1) % 10);
        // A wrong digit must not be entered into the answer field.
        assertEquals("", answer.getText().toString());
        tap(product / 10);
        assertEquals(product / 10 + "", answer.getText().toString());
        tapWrong((product % 10 + 1) % 10);
        tap(product % 10);
        next(UserInfoActivity.class);
    }
}
