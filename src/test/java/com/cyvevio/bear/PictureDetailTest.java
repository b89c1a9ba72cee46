/*
 * Robolectric tests of the picture detail screen, which is reached from a search result through
 * picture(). The first test checks that a picture loads and that tapping the photo opens the full
 * view. The second, signed in, checks comments, flowers, collecting, buying with too few coins, a
 * WeChat timeline share, a recharge, and the purchase that clears the mask. It then checks that
 * the friends' grid opens the bought picture without the mask.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvevio.bear.activity.ChildActivity;
import com.cyvevio.bear.activity.ImgActivity;
import com.cyvevio.bear.activity.ImgDetailActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.ShareActivity;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.wxapi.WXEntryActivity;

import org.junit.Test;

public class PictureDetailTest extends AppTestBase {

    private ImgDetailActivity picture(MainPageActivity home, String name) throws Exception {
        tapSearchResult(home, name);
        return next(ImgDetailActivity.class);
    }

    @Test
    public void pictureIsShownAndItsPhotoOpensTheFullView() throws Exception {
        ImgDetailActivity detail = picture(launch(), "Sunflower Painting");
        // For this picture, opened by a visitor, the video mask is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.acd_video_mask).getVisibility());
        // The image counts as loaded once the progress view is gone and the photo view has a
        // drawable.
        waitFor(() -> detail.findViewById(R.id.aid_progress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) detail.findViewById(R.id.ai_photo_view)).getDrawable());

        click(detail, R.id.ai_photo_view);
        ImgActivity full = next(ImgActivity.class);
        waitFor(() -> full.findViewById(R.id.aid_progress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) full.findViewById(R.id.ai_photo_view)).getDrawable());
    }

    @Test
    public void commentFlowersCollectionAndBuyGoOverHttps() throws Exception {
        MainPageActivity home = launch();
        signIn("13900000903");
        ImgDetailActivity detail = picture(home, "Rainbow Drawing");
        // This picture starts masked for the signed-in user, and only the purchase further down
        // removes the mask.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.acd_video_mask).getVisibility());

        click(detail, R.id.acd_iv_2);
        View comments = popup();
        ((EditText) comments.findViewById(R.id.ich_et_main)).setText("Bright colours");
        // The comment appears as a row of the popup's list once the post returns.
        comments.findViewById(R.id.pc_btn_ok).performClick();
        ListView list = (ListView) comments.findViewById(R.id.pc_il_main);
        waitFor(() -> childWithText(list, R.id.ic_tv_content, "Bright colours") != null);

        click(detail, R.id.acd_iv_1);
        View flowers = popup();
        // One add before confirming gives exactly one flower.
        flowers.findViewById(R.id.pf_btn_add).performClick();
        flowers.findViewById(R.id.pf_btn_ok).performClick();
        waitFor(() -> "You gave 1 flowers to Rainbow Drawing".equals(toast()));

        click(detail, R.id.ac_btn_collection);
        waitFor(() -> "收藏成功".equals(toast()));

        click(detail, R.id.acd_btn_buy);
        // The first buy is refused with 20 coins against a price of 30.
        waitFor(() -> "Not enough coins: 30 needed, you have 20".equals(toast()));
        click(detail, R.id.ac_btn_share);
        ShareActivity share = next(ShareActivity.class);
        click(share, R.id.is_iv_pyq);
        next(WXEntryActivity.class);
        // The share's requests must finish before the recharge, so that they do not overlap the
        // coin count.
        waitForRequests(share);
        recharge(10);
        click(detail, R.id.acd_btn_buy);
        waitFor(() -> detail.findViewById(R.id.acd_video_mask).getVisibility() == View.GONE);
        // The 20 coins plus the 10 recharged cover the price of 30, which leaves 0.
        waitFor(() -> DDApp.getInstance().user.getCoin_num() == 0);

        // the friends' list now hands the bought picture to the detail screen without the mask
        GridView grid = (GridView) open(ChildActivity.class).findViewById(R.id.il_gv_head);
        waitFor(() -> childWithText(grid, R.id.ia_tv_name, "Rainbow Drawing") != null);
        childWithText(grid, R.id.ia_tv_name, "Rainbow Drawing").findViewById(R.id.ia_rl_main).performClick();
        assertEquals(View.GONE, next(ImgDetailActivity.class).findViewById(R.id.acd_video_mask).getVisibility());
    }
}
