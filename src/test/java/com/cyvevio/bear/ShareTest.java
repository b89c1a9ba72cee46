/*
 * Robolectric tests of sharing a clip from its detail screen. An Ion middleware records each
 * address answered with HTTP 200. It is inserted before each test and removed after it, so later
 * tests that use the same default Ion client do not record into this list. The tests wait on that
 * list to know the backend handled a share, because a recorded share shows nothing on screen.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.cyvevio.bear.activity.BabyInfoActivity;
import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.ShareActivity;
import com.cyvevio.bear.weibo.AccessTokenKeeper;
import com.cyvevio.bear.wxapi.WXEntryActivity;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShareTest extends AppTestBase {
    private static final String FIRST_SHARE = "https://api.cartoon-app.example/Video/FirstShare";

    /** Addresses the backend answered (a recorded share shows nothing, and a finished screen drops its answer). */
    private final List<String> answered = Collections.synchronizedList(new ArrayList<>());
    private final SimpleMiddleware recorder = new SimpleMiddleware() {
        @Override
        public void onHeadersReceived(OnHeadersReceivedData data) {
            if (data.headers.getHeaders().getResponseCode() == 200) {
                answered.add(data.request.getUri().toString());
            }
        }
    };

    @Before
    public void recordAnswers() {
        Ion.getDefault(app).getHttpClient().insertMiddleware(recorder);
    }

    @After
    public void stopRecording() {
        Ion.getDefault(app).getHttpClient().getMiddleware().remove(recorder);
    }

    /**
     * The detail screen is returned so that a test can try a purchase after sharing.
     */
    private CartoonDetailActivity shareFrom(String clip) throws Exception {
        MainPageActivity home = launch();
        tapSearchResult(home, clip);
        CartoonDetailActivity detail = next(CartoonDetailActivity.class);
        click(detail, R.id.ac_btn_share);
        return detail;
    }

    @Test
    public void wechatTimelineShareAnswersThroughWXEntryAndUnlocksAvatars() throws Exception {
        shareFrom("Kite in the Wind");
        click(next(ShareActivity.class), R.id.is_iv_pyq);
        WXEntryActivity entry = next(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        // A WeChat timeline share must reach the first-share endpoint of both hosts.
        waitFor(() -> answered.contains(FIRST_SHARE) && answered.contains("https://api.bear-app.example/Video/FirstShare"));

        BabyInfoActivity baby = open(BabyInfoActivity.class);
        GridView heads = (GridView) baby.findViewById(R.id.abi_gv_head);
        // The avatar grid shows six heads.
        waitFor(() -> heads.getChildCount() == 6);
        heads.getChildAt(3).performClick();
        View choose = popup().findViewById(R.id.phi_btn_chose);
        // After the share, the choose button for the fourth avatar must be visible.
        assertEquals(View.VISIBLE, choose.getVisibility());
        choose.performClick();
        waitFor(() -> "修改成功".equals(toast()));
    }

    @Test
    public void weiboAndQqSharesAnswerAndGiveNoCoins() throws Exception {
        CartoonDetailActivity detail = shareFrom("Snowman Friends");
        ShareActivity share = next(ShareActivity.class);
        click(share, R.id.is_iv_weibo);
        // The test waits for the Weibo token to be saved before looking for the answer intent.
        waitFor(() -> !AccessTokenKeeper.readAccessToken(app).getToken().isEmpty());
        // The one-element array lets the lambda store the captured intent, since a plain local
        // would have to be effectively final.
        Intent[] answer = new Intent[1];
        waitFor(() -> (answer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), answer[0].getComponent().getClassName());
        share.onNewIntent(answer[0]); // single task: Weibo's answer reaches the open screen
        assertEquals("分享成功", toast());
        click(share, R.id.is_iv_qz);
        waitFor(share::isFinishing);
        // One answer is counted for the Weibo share and one for the QQ share.
        waitFor(() -> Collections.frequency(answered, FIRST_SHARE) == 2);

        click(detail, R.id.acd_btn_buy);
        // The purchase is refused at 20 coins, so neither share added coins.
        waitFor(() -> "Not enough coins: 50 needed, you have 20".equals(toast()));
    }
}
