/*
 * Robolectric tests checking that both entry points show the right notice. The entry points are a
 * row of the activity list and a tile of the index gallery. The notice screen's HTML is read back
 * from the shadow WebView by html().
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.cyvevio.bear.activity.ActivityListActivity;
import com.cyvevio.bear.activity.IndexActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.cyvevio.bear.activity.NoticeActivity;

import org.junit.Test;

public class NoticeTest extends AppTestBase {

    private String html(NoticeActivity notice) {
        // This returns the data of the most recent loadDataWithBaseURL call on the notice's
        // WebView.
        return shadowOf((WebView) notice.findViewById(R.id.an_web)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void activityListRowOpensItsNotice() throws Exception {
        MainPageActivity home = launch();
        click(home, R.id.am_iv_activity);
        idle();
        // A visitor tapping the activity icon must start no activity. The list opens only after
        // signIn.
        assertNull(shadowOf(app).getNextStartedActivity());
        signIn("13900001401");
        click(home, R.id.am_iv_activity);
        ActivityListActivity list = next(ActivityListActivity.class);
        ViewGroup rows = list.findViewById(R.id.aal_rlv_main);
        // The wait needs at least two children because the second child is the row under test.
        waitFor(() -> rows.getChildCount() > 1);
        View row = rows.getChildAt(1);
        assertEquals("Painting Competition", ((TextView) row.findViewById(R.id.in_tv_title)).getText().toString());
        row.performClick();
        assertEquals("<h1>Painting Competition</h1><p>Sign up on the main screen and upload your painting.</p>",
                html(next(NoticeActivity.class)));
    }

    @Test
    public void indexGalleryOpensTheActivityNotice() throws Exception {
        launch();
        IndexActivity index = open(IndexActivity.class, new Intent(app, IndexActivity.class).putExtra("index", 3));
        Gallery gallery = index.findViewById(R.id.main_gallery);
        int shown = gallery.getSelectedItemPosition();
        // a tap does nothing until the activities have arrived
        waitFor(() -> gallery.performItemClick(gallery.getSelectedView(), shown, shown)
                && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("<h1>Spring Drawing Week</h1><p>Draw your favourite clip and share it.</p>",
                html(next(NoticeActivity.class)));
    }
}
