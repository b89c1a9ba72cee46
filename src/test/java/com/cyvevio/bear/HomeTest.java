/*
 * Robolectric tests of the home screen. They cover the gallery opening each section and the
 * sign-up button, the five-step guide, the search fragment, and the saved music setting. Each test
 * starts from launch(). Asynchronous UI changes are awaited with waitFor and idle before
 * asserting.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.cyvevio.bear.Fragment.SearchFragment;
import com.cyvevio.bear.activity.CartoonActivity;
import com.cyvevio.bear.activity.IndexActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.SeasonActivity;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.User;
import com.cyvevio.bear.view.GalleryFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class HomeTest extends AppTestBase {

    @Test
    public void galleryOpensEachSectionAndSignUpWhenOpen() throws Exception {
        MainPageActivity home = launch();
        ImageView baby = home.findViewById(R.id.am_iv_baby);
        // The baby image counts as ready once it is mirrored (scaleX of -1) and its drawable has
        // loaded.
        waitFor(() -> baby.getScaleX() == -1 && baby.getDrawable() != null);
        // the stand-in's competition is open: the sign-up button shows and the gallery gains its tile
        waitFor(() -> home.findViewById(R.id.am_btn_signup).getVisibility() == View.VISIBLE);
        GalleryFlow gallery = home.findViewById(R.id.main_gallery);
        int at = gallery.getSelectedItemPosition() - 1; // a multiple of 4: the first tile
        assertEquals(0, at % 4);
        Class<?>[] sections = {SeasonActivity.class, IndexActivity.class, CartoonActivity.class, IndexActivity.class};
        // SeasonActivity is expected to get no "index" extra, so getIntExtra falls back to -1.
        int[] indexes = {-1, 3, 4, 6}; // the teacher groups, the bear's clips, the competition entries
        for (int i = 0; i < 4; i++) {
            // Tiles are clicked at at + i, starting from the first tile of a group of four.
            gallery.performItemClick(gallery.getSelectedView(), at + i, at + i);
            Activity opened = next(sections[i].asSubclass(Activity.class));
            // The third tile (i == 2) opens CartoonActivity, and that activity is checked through
            // its "from" extra instead of "index". For example, i = 1 expects IndexActivity with
            // index 3.
            assertEquals(indexes[i], opened.getIntent().getIntExtra(i == 2 ? "from" : "index", -1));
        }
        assertFalse(DDApp.getInstance().soundEffectUtil.isPlaying()); // "music" is off by default
    }

    @Test
    public void guideHasFiveStepsAndIsNotShownAgain() throws Exception {
        MainPageActivity home = launch();
        Fragment guide = home.getFragmentManager().findFragmentByTag("guide");
        // Each of the first four clicks raises the saved guide step by one, from 1 to 4.
        for (int step = 1; step <= 4; step++) {
            guide.getView().performClick();
            idle();
            assertEquals(step, User.getGuideStep(app));
        }
        // The fifth click removes the guide fragment.
        guide.getView().performClick();
        waitFor(() -> home.getFragmentManager().findFragmentByTag("guide") == null);
        idle();
        // A freshly opened home screen must not add the guide again, because the saved step
        // persists.
        assertNull(open(MainPageActivity.class).getFragmentManager().findFragmentByTag("guide"));
    }

    @Test
    public void searchOpensOverHome() throws Exception {
        MainPageActivity home = launch();
        click(home, R.id.am_btn_search);
        idle();
        // The search button puts a SearchFragment into the am_rl_fragment container and hides the
        // collection button.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.am_rl_fragment) instanceof SearchFragment);
        assertEquals(View.GONE, home.findViewById(R.id.am_btn_collection).getVisibility());
        assertNotNull(home.findViewById(R.id.ps_edt_search));
    }

    @Test
    public void musicSettingReadAtStartTurnsOnMusicAndClickSounds() throws Exception {
        // This gives every data source media info with a 60-second duration. Without it, the
        // shadow MediaPlayer cannot prepare what the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("music", true).commit();
        app.onCreate(); // the app starts again with the saved setting
        MainPageActivity home = launch();
        // The field is read by reflection, with access checks lifted, to reach the activity's
        // player.
        java.lang.reflect.Field player = MainPageActivity.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(home)).isPlaying());
        GalleryFlow gallery = home.findViewById(R.id.main_gallery);
        // A gallery click with music on must also start the click sound effect.
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        assertTrue(DDApp.getInstance().soundEffectUtil.isPlaying());
    }
}
