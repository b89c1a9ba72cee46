/*
 * Checks the user centre: the profile it shows, editing baby info through the edit popup and the
 * picker dialogs, the refusals and server errors on edit, and the amount checks of the recharge
 * popup for both payment buttons. picker and collect walk the latest dialog's view tree depth
 * first. For the date dialog that yields the year, month and day wheels and then the confirm
 * button; for the area dialog it yields one wheel and then its button. accountsCentre signs in
 * with the given number and waits until the coin count reads 20, so the profile has loaded before
 * any assertion.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserInfoTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The wheels, then the confirm button, of the picker dialog shown last. */
    private static List<View> picker() {
        List<View> found = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<View> found) {
        // A Button is taken without searching its children, and any other ViewGroup is searched in
        // child order; this order fixes the indices used by the tests.
        if (v instanceof NumberPicker || v instanceof Button) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private UserInfoActivity accountsCentre(String mobile) throws Exception {
        MainPageActivity home = launch();
        signIn(mobile);
        UserInfoActivity centre = openUserCentre(home);
        waitFor(() -> "20".equals(text(centre, R.id.aui_tv_coin)));
        return centre;
    }

    @Test
    public void profileShownAndBabyInfoEditedWithPickers() throws Exception {
        UserInfoActivity centre = accountsCentre("13800000201");
        assertEquals("10", text(centre, R.id.aui_tv_flower));
        // Only the prefix is checked, so the rest of the name may differ between accounts.
        assertTrue(text(centre, R.id.aui_tv_name).startsWith("Baby"));

        click(centre, R.id.aui_btn_edt);
        View edit = popup();
        ((EditText) edit.findViewById(R.id.pe_et_name)).setText("Dudu");
        edit.findViewById(R.id.pe_et_age).performClick();
        List<View> date = picker();
        ((NumberPicker) date.get(0)).setValue(2019);
        ((NumberPicker) date.get(1)).setValue(5);
        ((NumberPicker) date.get(2)).setValue(15);
        // Index 3 is the confirm button after the three wheels; year 2019, month 5 and day 15 give
        // 2019-05-15, with month and day zero-padded.
        date.get(3).performClick();
        assertEquals("2019-05-15", ((TextView) edit.findViewById(R.id.pe_et_age)).getText().toString());
        edit.findViewById(R.id.pe_et_address).performClick();
        List<View> area = picker();
        ((NumberPicker) area.get(0)).setValue(2);
        // Index 1 confirms the single area wheel after it was moved to entry 2.
        area.get(1).performClick();
        assertEquals("广州", ((TextView) edit.findViewById(R.id.pe_et_address)).getText().toString());

        edit.findViewById(R.id.pe_btn_edit).performClick();
        // The centre updates only after the server answers, so the test waits on the birthday
        // before checking the other two fields.
        waitFor(() -> "2019-05-15".equals(text(centre, R.id.aui_tv_birthday)));
        assertEquals("广州", text(centre, R.id.aui_tv_address));
        assertEquals("Dudu", text(centre, R.id.aui_tv_name));
    }

    @Test
    public void editRefusesEmptyFieldsAndShowsTheServersMsg() throws Exception {
        UserInfoActivity centre = accountsCentre("13800000202");
        click(centre, R.id.aui_btn_edt);
        // Saving the untouched popup is refused over the birthday before any other field.
        popup().findViewById(R.id.pe_btn_edit).performClick();
        assertEquals("请编辑生日", toast());
        click(centre, R.id.aui_btn_edt);
        View edit = popup();
        ((EditText) edit.findViewById(R.id.pe_et_name)).setText("");
        edit.findViewById(R.id.pe_btn_edit).performClick();
        assertEquals("请编辑姓名", toast());

        click(centre, R.id.aui_btn_edt);
        edit = popup();
        edit.findViewById(R.id.pe_et_age).performClick();
        List<View> date = picker();
        ((NumberPicker) date.get(0)).setValue(2100);
        date.get(3).performClick();
        edit.findViewById(R.id.pe_et_address).performClick();
        // Confirming the area dialog untouched takes its current entry, so only the birthday can
        // be at fault.
        picker().get(1).performClick();
        edit.findViewById(R.id.pe_btn_edit).performClick();
        waitFor(() -> "BirthDay is in the future".equals(toast()));
        // The refused edit leaves the shown birthday empty.
        assertEquals("", text(centre, R.id.aui_tv_birthday));
    }

    @Test
    public void rechargeRefusesEmptyOrOversizedAmountsAndStaysUnpaid() throws Exception {
        UserInfoActivity centre = accountsCentre("13800000203");
        click(centre, R.id.aui_iv_recharge);
        View pay = popup();
        pay.findViewById(R.id.pr_iv_alipay).performClick();
        assertEquals("请编辑金额", toast());
        // Resetting makes the next identical refusal count as a new toast rather than the one
        // already shown.
        ShadowToast.reset();
        ((EditText) pay.findViewById(R.id.pr_rt_value)).setText("99999999999");
        pay.findViewById(R.id.pr_iv_alipay).performClick();
        // An 11-digit amount is refused with the same message as an empty one.
        assertEquals("请编辑金额", toast());
        ((EditText) pay.findViewById(R.id.pr_rt_value)).setText("50");
        pay.findViewById(R.id.pr_iv_alipay).performClick();
        // The amount 50 passes the checks, and PayTask then answers unpaid, which is shown as a
        // failure toast.
        waitFor(() -> "支付失败".equals(toast()));

        click(centre, R.id.aui_iv_recharge);
        // The popup window is kept so the test can wait for it to close after the second payment
        // button is used.
        PopupWindow wxPay = Shadows.shadowOf(app).getLatestPopupWindow();
        ((EditText) popup().findViewById(R.id.pr_rt_value)).setText("99999999999");
        popup().findViewById(R.id.pr_iv_wxpay).performClick();
        assertEquals("请编辑金额", toast());
        ((EditText) popup().findViewById(R.id.pr_rt_value)).setText("50");
        popup().findViewById(R.id.pr_iv_wxpay).performClick();
        waitFor(() -> !wxPay.isShowing());

        // A new centre must still show 20 coins, showing that neither attempt credited the
        // account.
        UserInfoActivity again = open(UserInfoActivity.class);
        waitFor(() -> "20".equals(text(again, R.id.aui_tv_coin)));
    }
}
