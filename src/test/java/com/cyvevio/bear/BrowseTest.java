/*
 * Walks the browsing screens from a launched app: seasons and their clip player, the recommend and
 * group lists, the hot and children lists, and an album purchase. Each tap is followed with next,
 * which waits for the started activity and checks its type. row waits for a list to bind enough
 * children, so every lookup after an asynchronous load goes through it. The purchase test signs in
 * and ties the album and buy screens to the same coin balance, topped up by recharge.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.bear.activity.AlbumDetailActivity;
import com.cyvevio.bear.activity.BuyActivity;
import com.cyvevio.bear.activity.CartoonActivity;
import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.ChildActivity;
import com.cyvevio.bear.activity.ChildActivity2;
import com.cyvevio.bear.activity.ChildActivity3;
import com.cyvevio.bear.activity.HotActivity;
import com.cyvevio.bear.activity.ImgActivity;
import com.cyvevio.bear.activity.ImgDetailActivity;
import com.cyvevio.bear.activity.IndexActivity;
import com.cyvevio.bear.activity.SeasonActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.sina.sinavideo.sdk.VDVideoView;


import org.junit.Test;

public class BrowseTest extends AppTestBase {

    /** Waits until the list shows more than i rows and returns row i. */
    private View row(ViewGroup list, int i) throws Exception {
        // waitFor runs the main looper between checks, so the list gets to bind the rows its
        // asynchronous load delivers.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void seasonOpensItsClipsAndPlaysThem() throws Exception {
        launch();
        SeasonActivity seasons = open(SeasonActivity.class);
        ViewGroup list = seasons.findViewById(R.id.acl_rlv_main);
        View summer = row(list, 1);
        assertEquals("Summer", text(summer, R.id.ics_btn));
        summer.performClick();
        CartoonActivity cartoon = next(CartoonActivity.class);
        assertEquals("Summer", ((TextView) cartoon.findViewById(R.id.ac_tv_tittle)).getText().toString());
        VDVideoView player = cartoon.findViewById(R.id.ac_video);
        ViewGroup clips = cartoon.findViewById(R.id.ac_rlv_main);
        View kite = row(clips, 1);
        assertEquals("1.Rainy Day Puddles", text(row(clips, 0), R.id.ic_tv_name));
        // The player already holds the first clip once the list has loaded, before any row is
        // tapped.
        assertEquals("Rainy Day Puddles", player.getCurrentVideo().mTitle);
        kite.performClick();
        assertEquals("Kite in the Wind", player.getCurrentVideo().mTitle);
        assertEquals(true, player.getCurrentVideo().mPlayUrl.endsWith("/media/clip_kite.mp4"));

        // With extra from=4 the same activity shows another title and clip list; the row at index
        // 2 is numbered 3, and the player starts on a clip other than that row's.
        CartoonActivity bear = open(CartoonActivity.class, new Intent(app, CartoonActivity.class).putExtra("from", 4));
        assertEquals("和熊小米一起画画吧", ((TextView) bear.findViewById(R.id.ac_tv_tittle)).getText().toString());
        assertEquals("3.Rainy Day Puddles", text(row(bear.findViewById(R.id.ac_rlv_main), 2), R.id.ic_tv_name));
        assertEquals("Bear Wakes Up", ((VDVideoView) bear.findViewById(R.id.ac_video)).getCurrentVideo().mTitle);
    }

    @Test
    public void recommendAndFriendGroupsOpenClipsAndPictures() throws Exception {
        launch();
        // The index extra picks the group: 0 shows four day entries, each opening clip detail,
        // while 5 also shows the upload button.
        IndexActivity recommend = open(IndexActivity.class, new Intent(app, IndexActivity.class).putExtra("index", 0));
        AdapterView<?> days = recommend.findViewById(R.id.abi_gv_head);
        waitFor(() -> days.getAdapter().getCount() == 4);
        row(days, 0).performClick();
        next(CartoonDetailActivity.class);

        IndexActivity friends = open(IndexActivity.class, new Intent(app, IndexActivity.class).putExtra("index", 5));
        assertEquals(View.VISIBLE, friends.findViewById(R.id.ai_btn_upload).getVisibility());
        View school = row(friends.findViewById(R.id.abi_gv_head), 1);
        assertEquals("School Friends", text(school, R.id.ia_tv_name));
        school.performClick();
        AlbumDetailActivity album = next(AlbumDetailActivity.class);
        View rainbow = row(album.findViewById(R.id.aad_rec_main), 0);
        assertEquals("Rainbow Drawing", text(rainbow, R.id.ia_tv_name));
        rainbow.performClick();
        ImgDetailActivity detail = next(ImgDetailActivity.class);
        click(detail, R.id.ai_photo_view);
        ImgActivity picture = next(ImgActivity.class);
        waitFor(() -> picture.findViewById(R.id.aid_progress).getVisibility() == View.GONE);
        assertEquals(true, ((ImageView) picture.findViewById(R.id.ai_photo_view)).getDrawable() != null);
        // An image the backend does not serve must still end with the progress bar hidden.
        ImgActivity missing = open(ImgActivity.class,
                new Intent(app, ImgActivity.class).putExtra("data", "http://api.cubclips.example/media/missing.png"));
        waitFor(() -> missing.findViewById(R.id.aid_progress).getVisibility() == View.GONE);
    }

    @Test
    public void hotAndChildrenScreensListTheirClips() throws Exception {
        launch();
        RecyclerView hot = open(HotActivity.class).findViewById(R.id.ah_rec_main);
        waitFor(() -> hot.getAdapter().getItemCount() == 6);
        View sunflower = row(open(ChildActivity.class).findViewById(R.id.il_gv_head), 0);
        assertEquals("Sunflower Painting", text(sunflower, R.id.ia_tv_name));
        sunflower.performClick();
        next(ImgDetailActivity.class);
        ChildActivity2 daily = open(ChildActivity2.class);
        PullToRefreshListView days = daily.findViewById(R.id.ac_ptlv);
        View dayClip = row(days.getRefreshableView(), 1);
        dayClip.findViewById(R.id.ia_rl_main).performClick();
        next(CartoonDetailActivity.class);
        // scrolled to its end, the list loads again and still shows each clip once
        ListView dayList = days.getRefreshableView();
        int shown = dayList.getCount();
        dayList.setSelection(shown - 1);
        waitFor(() -> dayList.getLastVisiblePosition() == shown - 1);
        shadowOf(dayList).getOnScrollListener().onScrollStateChanged(dayList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for the load that the listener starts; an unchanged count afterwards shows that no
        // clip was appended twice.
        waitForRequests(daily);
        assertEquals(shown, dayList.getCount());
        RecyclerView friends = open(ChildActivity3.class).findViewById(R.id.ac_rec_main);
        waitFor(() -> friends.getAdapter().getItemCount() >= 3);
    }

    private boolean bought(View row) {
        return row.findViewById(R.id.ia_iv_buy).getVisibility() == View.VISIBLE;
    }

    @Test
    public void albumClipsBoughtWithCoinsListOnceEach() throws Exception {
        launch();
        signIn("13900000901");
        IndexActivity teachers = open(IndexActivity.class, new Intent(app, IndexActivity.class).putExtra("index", 3));
        View songs = row(teachers.findViewById(R.id.abi_gv_head), 1);
        assertEquals("Songs with Mr Wang", text(songs, R.id.ia_tv_name));
        songs.performClick();
        AlbumDetailActivity album = next(AlbumDetailActivity.class);
        ViewGroup clips = album.findViewById(R.id.aad_rec_main);
        // Before buying, the second album clip has no bought badge.
        assertEquals(false, bought(row(clips, 1)));
        click(album, R.id.btn_buy);
        BuyActivity buy = next(BuyActivity.class);
        ViewGroup grid = buy.findViewById(R.id.abi_gv_head);
        // The grid is filled first, so the refusal toast that follows comes from having nothing
        // ticked, not from missing rows.
        row(grid, 1);
        click(buy, R.id.btn_buy);
        assertEquals("请选择要购买的视频。", toast());
        row(grid, 1).performClick();
        // the ticked cell reused for an unticked clip, as scrolling does, shows no tick
        View reused = ((AdapterView<?>) grid).getAdapter().getView(0, row(grid, 1), grid);
        assertEquals(false, ((CheckBox) reused.findViewById(R.id.ia_cb_check)).isChecked());
        row(grid, 0).performClick();
        assertEquals("(已选2集)", ((TextView) buy.findViewById(R.id.ab_tv_sum)).getText().toString());
        click(buy, R.id.btn_buy);
        // Two clips cost 60 coins here and the signed-in user holds 20, so the buy is refused with
        // this exact toast.
        waitFor(() -> "Not enough coins: 60 needed, you have 20".equals(toast()));

        // Adding 100 coins makes 120, enough for the 60-coin purchase.
        recharge(100);
        click(buy, R.id.btn_buy);
        waitFor(() -> bought(row(clips, 0)) && bought(row(clips, 1)));
        // Both album rows show as bought and the album still has two items, so the refresh after
        // buying added no duplicates.
        assertEquals(2, ((RecyclerView) clips).getAdapter().getItemCount());
        waitFor(() -> bought(row(grid, 0)) && bought(row(grid, 1)));
    }
}
