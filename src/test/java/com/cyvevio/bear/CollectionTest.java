/*
 * Checks that a clip collected in the player appears in the collection screen and in the home
 * screen's collection fragment, and that uncollecting it removes it. Before sign-in the collection
 * button starts nothing, so each test signs in first. The detail screen's result is delivered to
 * the collection screen by the test through receiveResult, and the list must drop the uncollected
 * clip on that result.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevio.bear.Fragment.CollectionVideoFragment;
import com.cyvevio.bear.activity.CartoonActivity;
import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.CollectionActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.SeasonActivity;

import org.junit.Test;

public class CollectionTest extends AppTestBase {

    private View row(ViewGroup list, int i) throws Exception {
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    private String name(View row) {
        return ((TextView) row.findViewById(R.id.ia_tv_name)).getText().toString();
    }

    /** Collects the first clip the player plays with its collect button. */
    private void collect(CartoonActivity player) throws Exception {
        // Waiting for the first row means the player has loaded its clips before the collect
        // button is pressed.
        row(player.findViewById(R.id.ac_rlv_main), 0);
        click(player, R.id.ac_btn_collection);
        waitFor(() -> "收藏成功".equals(toast()));
    }

    @Test
    public void clipCollectedInThePlayerIsListedAndUncollectingDropsIt() throws Exception {
        MainPageActivity home = launch();
        click(home, R.id.am_btn_collection);
        idle();
        // Without a sign-in the collection button opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        signIn("13900001301");
        row(open(SeasonActivity.class).findViewById(R.id.acl_rlv_main), 0).performClick();
        collect(next(CartoonActivity.class));

        click(home, R.id.am_btn_collection);
        CollectionActivity collection = next(CollectionActivity.class);
        click(collection, R.id.ac_btn_1);
        assertEquals(R.mipmap.bg_btn_collection_title_1,
                shadowOf(collection.findViewById(R.id.ac_ll_title).getBackground()).getCreatedFromResId());
        RecyclerView list = collection.findViewById(R.id.ac_rec_main);
        View clip = row(list, 0);
        assertEquals("Bear Wakes Up", name(clip));
        clip.performClick();
        // The request intent is kept so the detail screen's result can later be delivered against
        // it.
        Intent opened = shadowOf(collection).getNextStartedActivityForResult().intent;
        CartoonDetailActivity detail = next(CartoonDetailActivity.class);
        click(detail, R.id.ac_btn_collection);
        waitFor(() -> "取消收藏成功".equals(toast()));
        shadowOf(collection).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Once the uncollected result arrives, the list is empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void collectionFragmentFollowsThePlayersToggle() throws Exception {
        MainPageActivity home = launch();
        signIn("13900001302");
        CartoonActivity player = open(CartoonActivity.class, new Intent(app, CartoonActivity.class).putExtra("from", 4));
        collect(player);
        showFragment(home);
        View clip = row(home.findViewById(R.id.fcv_rec_main), 0);
        assertEquals("Bear Wakes Up", name(clip));
        clip.performClick();
        next(CartoonDetailActivity.class);

        click(player, R.id.ac_btn_collection);
        waitFor(() -> "取消收藏成功".equals(toast()));
        // After uncollecting the first clip, the second is played and collected, so the fresh
        // fragment must list only that clip.
        row(player.findViewById(R.id.ac_rlv_main), 1).performClick();
        collect(player);
        showFragment(home);
        RecyclerView list = home.findViewById(R.id.fcv_rec_main);
        assertEquals("Bear Brushes Teeth", name(row(list, 0)));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private void showFragment(MainPageActivity home) throws Exception {
        // A new fragment reloads the collection each time, and commit runs only when the looper
        // does, hence the idle.
        home.getFragmentManager().beginTransaction().replace(R.id.am_rl_fragment, new CollectionVideoFragment()).commit();
        idle();
    }
}
