package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.sina.sinavideo.sdk.VDVideoView;

import org.junit.Test;

public class ClipDetailTest extends AppTestBase {

    private CartoonDetailActivity clip(MainPageActivity home, String name) throws Exception {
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
        assertEquals(View.VISIBLE, mask(priced));
        assertFalse(player(priced).isPlaying());
    }
}
