/*
 * Exercises the clip-detail screen reached through the home screen's search: free against priced
 * playback, full screen and back, comments and praise, flower gifts, buying with coins and
 * collecting. clip searches from home and follows the started activity, while player and mask read
 * the two views most assertions turn on. Backend state carries across the steps of one test, so
 * later steps depend on balances that earlier ones left, such as the flowers remaining after a
 * gift or the coins after a recharge.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.sina.sinavideo.sdk.VDVideoView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ClipDetailTest extends AppTestBase {

    /** Records the app's events. */
    public static class Events {
        public final List<Integer> seen = new ArrayList<>();

        public void onEvent(DDEvent event) {
            seen.add(event.getEvent());
        }
    }

    private CartoonDetailActivity clip(MainPageActivity home, String name) throws Exception {
        // tapSearchResult opens the search fragment only when it is not yet shown, so clip can be
        // called again on the same home screen.
        tapSearchResult(home, name);
        return next(CartoonDetailActivity.class);
    }

    private static VDVideoView player(Activity a) {
        return (VDVideoView) a.findViewById(R.id.ac_video);
    }

    private static int mask(Activity a) {
        return a.findViewById(R.id.acd_video_mask).getVisibility();
    }

    @Test
    public void freeClipPlaysPricedClipShowsBuyMask() throws Exception {
        MainPageActivity home = launch();
        CartoonDetailActivity free = clip(home, "Bear Wakes Up");
        assertEquals(View.GONE, mask(free));
        assertTrue(player(free).isPlaying());
        assertEquals("Bear Wakes Up", player(free).getCurrentVideo().mTitle);

        CartoonDetailActivity priced = clip(home, "Bear Goes to School");
        // A priced clip keeps the buy mask up and the player stopped, while a free one hides the
        // mask and plays.
        assertEquals(View.VISIBLE, mask(priced));
        assertFalse(player(priced).isPlaying());
    }

    @Test
    public void fullScreenHidesTheControlsAndBackLeavesItFirst() throws Exception {
        CartoonDetailActivity detail = clip(launch(), "Bear Wakes Up");
        click(detail, R.id.suclh_btn);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player(detail).getLayoutParams().height);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_back).getVisibility());
        // A full down-and-up pair is sent; this first back press must only leave full screen, so
        // the activity stays alive and the back button returns.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(detail.isFinishing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_back).getVisibility());
        assertTrue(player(detail).getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Test
    public void commentsAreWrittenListedNewestFirstAndPraiseToggles() throws Exception {
        CartoonDetailActivity detail = clip(launch(), "Rainy Day Puddles");
        click(detail, R.id.acd_iv_2);
        View pop = popup();
        // Sending with the field still empty is refused with this toast.
        pop.findViewById(R.id.pc_btn_ok).performClick();
        assertEquals("请编辑评论内容", toast());
        ListView list = (ListView) pop.findViewById(R.id.pc_il_main);
        for (String text : new String[] {"Puddles one", "Puddles two"}) {
            ((EditText) pop.findViewById(R.id.ich_et_main)).setText(text);
            pop.findViewById(R.id.pc_btn_ok).performClick();
            // Each comment is waited for before the next is sent, so their order in the list
            // reflects the order they were sent.
            waitFor(() -> childWithText(list, R.id.ic_tv_content, text) != null);
        }
        // Newest first: the later comment sits at the lower index.
        assertTrue(list.indexOfChild(childWithText(list, R.id.ic_tv_content, "Puddles two"))
                < list.indexOfChild(childWithText(list, R.id.ic_tv_content, "Puddles one")));

        ListView shown = list;
        // The first pass praises the comment (count 1, box checked); the second takes the praise
        // back (count 0, unchecked).
        for (String zan : new String[] {"1", "0"}) {
            View row = childWithText(shown, R.id.ic_tv_content, "Puddles one");
            row.findViewById(R.id.ic_btn_zan).performClick();
            assertEquals(zan, ((TextView) row.findViewById(R.id.ic_tv_zan)).getText().toString());
            // scrolled out and back, the row still shows the praise as given
            View rebound = shown.getAdapter().getView(shown.getPositionForView(row), row, shown);
            assertEquals(zan.equals("1"), ((CheckBox) rebound.findViewById(R.id.ic_btn_zan)).isChecked());
            // The praise request must finish before the popup is reopened, or the reload could
            // miss the change.
            waitForRequests(detail);
            // the list reloaded from the backend keeps the praise
            click(detail, R.id.acd_iv_2);
            ListView reloaded = (ListView) popup().findViewById(R.id.pc_il_main);
            // Later passes click the row of the reloaded list, since the popup has been rebuilt.
            shown = reloaded;
            waitForRequests(detail);
            waitFor(() -> {
                View again = childWithText(reloaded, R.id.ic_tv_content, "Puddles one");
                return again != null && ((CheckBox) again.findViewById(R.id.ic_btn_zan)).isChecked() == zan.equals("1");
            });
            row = childWithText(reloaded, R.id.ic_tv_content, "Puddles one");
            assertEquals(zan, ((TextView) row.findViewById(R.id.ic_tv_zan)).getText().toString());
        }
    }

    @Test
    public void flowerCounterIsPaddedAndGiftIsRefusedWhenShort() throws Exception {
        CartoonDetailActivity detail = clip(launch(), "Draw a Sun");
        click(detail, R.id.acd_iv_1);
        View pop = popup();
        TextView value = (TextView) pop.findViewById(R.id.pf_tv_value);
        // Pressing minus from the start leaves 00, the count padded to two digits, and sending
        // zero is refused.
        pop.findViewById(R.id.pf_btn_minus).performClick();
        assertEquals("00", value.getText().toString());
        pop.findViewById(R.id.pf_btn_ok).performClick();
        assertEquals("请编辑小红花数量", toast());
        for (int i = 0; i < 3; i++) {
            pop.findViewById(R.id.pf_btn_add).performClick();
        }
        assertEquals("03", value.getText().toString());
        pop.findViewById(R.id.pf_btn_ok).performClick();
        waitFor(() -> "You gave 3 flowers to Draw a Sun".equals(toast()));
        assertFalse(popupWindow().isShowing());
        // The balance read back on the app user after giving 3 is 7.
        waitFor(() -> DDApp.getInstance().user.getFlower_num() == 7);

        click(detail, R.id.acd_iv_1);
        View second = popup();
        // Eight presses make 08, more than the 7 flowers held, so the gift is refused and the
        // popup stays open.
        for (int i = 0; i < 8; i++) {
            second.findViewById(R.id.pf_btn_add).performClick();
        }
        second.findViewById(R.id.pf_btn_ok).performClick();
        waitFor(() -> "Not enough flowers: you have 7".equals(toast()));
        assertTrue(popupWindow().isShowing());
    }

    @Test
    public void buyIsRefusedWhenCoinsAreShortAndThenPlays() throws Exception {
        MainPageActivity home = launch();
        signIn("13900000902");
        CartoonDetailActivity detail = clip(home, "Winter Lanterns");
        click(detail, R.id.acd_btn_buy);
        // The signed-in user holds 20 coins against a 30-coin price, so the mask stays up and
        // nothing plays.
        waitFor(() -> "Not enough coins: 30 needed, you have 20".equals(toast()));
        assertEquals(View.VISIBLE, mask(detail));
        assertFalse(player(detail).isPlaying());

        // Ten more coins make exactly 30, so after the purchase the balance drops to 0.
        recharge(10);

        Events events = new Events();
        EventBus.getDefault().register(events);
        click(detail, R.id.acd_btn_buy);
        waitFor(() -> mask(detail) == View.GONE);
        EventBus.getDefault().unregister(events);
        assertTrue(player(detail).isPlaying());
        // The purchase must post an event with code 12 while the recorder is registered.
        assertTrue(events.seen.contains(12));
        waitFor(() -> DDApp.getInstance().user.getCoin_num() == 0);
    }

    @Test
    public void collectionTogglesAndIsHandedBackToTheList() throws Exception {
        CartoonDetailActivity detail = clip(launch(), "Bear Brushes Teeth");
        View button = detail.findViewById(R.id.ac_btn_collection);
        click(detail, R.id.ac_btn_collection);
        waitFor(() -> "收藏成功".equals(toast()));
        // The button's background resource shows the collected state, and the result intent
        // carries the clip with its flag for the screen that opened it.
        assertEquals(R.drawable.bg_btn_collection1, shadowOf(button.getBackground()).getCreatedFromResId());
        assertTrue(((DVideo) shadowOf(detail).getResultIntent().getSerializableExtra("data")).isCollection());

        click(detail, R.id.ac_btn_collection);
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertEquals(R.drawable.bg_btn_collection, shadowOf(button.getBackground()).getCreatedFromResId());
        assertFalse(((DVideo) shadowOf(detail).getResultIntent().getSerializableExtra("data")).isCollection());
    }
}
