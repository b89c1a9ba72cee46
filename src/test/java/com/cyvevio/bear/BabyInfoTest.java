/*
 * Drives the baby-info screen as a signed-in user and checks avatar choice and nickname editing
 * against the backend. Each test launches the app, signs in with its own phone number, opens the
 * screen from home and waits for the avatar grid before touching it.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvevio.bear.activity.BabyInfoActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.core.DDApp;

import java.util.Arrays;

import org.junit.Test;

public class BabyInfoTest extends AppTestBase {
    private BabyInfoActivity baby;
    private GridView heads;

    private void openBabyInfo(String mobile) throws Exception {
        MainPageActivity home = launch();
        signIn(mobile);
        click(home, R.id.am_iv_baby_mask);
        baby = next(BabyInfoActivity.class);
        heads = baby.findViewById(R.id.abi_gv_head);
        // Six bound cells means the avatar list has loaded; clicking before that could reach a
        // child that does not exist yet.
        waitFor(() -> heads.getChildCount() == 6);
    }

    @Test
    public void choosingAnUnlockedAvatar() throws Exception {
        openBabyInfo("13800000301");
        // Recording starts after setup, so events from sign-in and loading are not counted; the
        // choice alone must post exactly one event, code 8.
        EventLog events = recordEvents();
        assertEquals(View.VISIBLE, heads.getChildAt(0).findViewById(R.id.check).getVisibility());
        heads.getChildAt(1).performClick();
        popup().findViewById(R.id.phi_btn_chose).performClick();
        waitFor(() -> "修改成功".equals(toast()));
        assertTrue(DDApp.getInstance().user.getB_head().endsWith("/head2_small.png"));
        assertEquals(Arrays.asList(8), events.codes);
    }

    @Test
    public void lockedAvatarOffersNoChoiceAndNicknameIsEdited() throws Exception {
        openBabyInfo("13800000302");
        heads.getChildAt(4).performClick();
        // The fifth avatar is expected to be locked, so its popup hides the choose button.
        assertEquals(View.GONE, popup().findViewById(R.id.phi_btn_chose).getVisibility());

        click(baby, R.id.abi_btn_nick);
        View nick = popup();
        nick.findViewById(R.id.pne_btn_ok).performClick();
        // An empty nickname is refused with this toast and the popup stays usable for the second
        // attempt.
        assertEquals("请编辑姓名", toast());
        ((EditText) nick.findViewById(R.id.pb_et_nick)).setText("Mimi");
        nick.findViewById(R.id.pne_btn_ok).performClick();
        TextView shown = baby.findViewById(R.id.abi_tv_nick);
        waitFor(() -> "Mimi".equals(shown.getText().toString()));
        assertEquals("Mimi", DDApp.getInstance().user.getB_name());
    }
}
