/*
 * Robolectric tests checking that both video screens pause on a headset unplug broadcast. One
 * screen is reached through the home gallery and the other is opened directly with a clip. Both
 * are checked by the shared unplugPauses helper, which sends plug and unplug broadcasts through
 * headset() and checks the player after each.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import com.cyvevio.bear.activity.CartoonActivity;
import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.bean.DVideo;
import com.google.gson.JsonParser;
import com.sina.sinavideo.sdk.VDVideoView;

import org.junit.Test;

public class HeadsetTest extends AppTestBase {

    private void headset(int state) throws Exception {
        // The "state" extra carries the plug state: 1 for plugged in, 0 for unplugged. idle() lets
        // the receivers run before the caller asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        idle();
    }

    /** Plugging in keeps the clip playing; unplugging pauses it. */
    private void unplugPauses(VDVideoView player) throws Exception {
        // Waiting for playback first matters. Without it, the final assertFalse would also pass
        // for a player that never started.
        waitFor(player::isPlaying);
        headset(1);
        assertTrue(player.isPlaying());
        headset(0);
        assertFalse(player.isPlaying());
    }

    @Test
    public void unplugPausesThePlayers() throws Exception {
        // the home gallery's third tile: the bear clips, played at once
        ((AdapterView<?>) launch().findViewById(R.id.main_gallery)).performItemClick(null, 2, 2);
        unplugPauses((VDVideoView) next(CartoonActivity.class).findViewById(R.id.ac_video));

        // The clip is built from JSON with Price 0, so the detail screen gets a clip that costs
        // nothing.
        DVideo free = new DVideo(new JsonParser().parse("{\"Id\":\"1\",\"Name\":\"Bear Wakes Up\",\"Price\":0}").getAsJsonObject());
        Intent detail = new Intent(app, CartoonDetailActivity.class).putExtra("data", free).putExtra("index", 0);
        unplugPauses((VDVideoView) open(CartoonDetailActivity.class, detail).findViewById(R.id.ac_video));
    }
}
