/*
 * Robolectric tests of the search fragment on the home screen. They check that results open their
 * detail screens, and how search history is kept in the SEARCH_HISTORY preference. Each test sets
 * home first because every helper reads it. Helpers type a key, press search and wait until the
 * first row of a grid shows the expected name.
 */
package com.cyvevio.bear;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.ImgDetailActivity;
import com.cyvevio.bear.activity.MainPageActivity;
import com.way.util.PreferenceUtils;

import org.junit.Test;

public class SearchTest extends AppTestBase {

    /**
     * This is set by each test before any helper runs.
     */
    private MainPageActivity home;

    private void openSearch() throws Exception {
        click(home, R.id.am_btn_search);
        // Idling lets the fragment attach before its views are looked up.
        idle();
    }

    /** Types the key, presses search and waits for the first result row to show the expected name. */
    private View search(String key, String first) throws Exception {
        ((TextView) home.findViewById(R.id.ps_edt_search)).setText(key);
        click(home, R.id.ps_btn_search);
        return firstRow(R.id.ps_gv_search, first);
    }

    private View firstRow(int list, String name) throws Exception {
        AdapterView<?> grid = home.findViewById(list);
        // Checking the name, not just the row count, keeps the test from accepting rows left over
        // from an earlier search.
        waitFor(() -> grid.getChildCount() > 0 && name.equals(name(grid.getChildAt(0))));
        return grid.getChildAt(0);
    }

    private String name(View row) {
        TextView text = row.findViewById(R.id.ia_tv_name);
        // Result rows carry ia_tv_name. History rows have only the ih_btn button, so its text is
        // used instead.
        return (text != null ? text : (TextView) row.findViewById(R.id.ih_btn)).getText().toString();
    }

    @Test
    public void resultsOpenTheirDetailScreens() throws Exception {
        home = launch();
        openSearch();
        View picture = search("rainbow", "Rainbow Drawing");
        picture.performClick();
        next(ImgDetailActivity.class);
        View video = search("KITE", "Kite in the Wind");
        video.performClick();
        next(CartoonDetailActivity.class);
        // History keeps each key exactly as typed, case included, in search order, with each key
        // preceded by a comma.
        assertEquals(",rainbow,KITE", PreferenceUtils.getPrefString(app, "SEARCH_HISTORY", null));
    }

    @Test
    public void historyIsKeptOnceAndCleared() throws Exception {
        home = launch();
        openSearch();
        search("snow", "Snowman Friends");
        search("snow", "Snowman Friends");
        // Searching the same key twice stores it once.
        assertEquals(",snow", PreferenceUtils.getPrefString(app, "SEARCH_HISTORY", null));

        openSearch();
        // Tapping a history entry runs its search again.
        firstRow(R.id.ps_gv_history, "snow").findViewById(R.id.ih_btn).performClick();
        firstRow(R.id.ps_gv_search, "Snowman Friends");

        openSearch();
        AdapterView<?> history = home.findViewById(R.id.ps_gv_history);
        waitFor(() -> history.getChildCount() == 1);
        click(home, R.id.ps_btn_clear);
        waitFor(() -> history.getChildCount() == 0);
        // Clearing empties both the history grid and the saved string.
        assertEquals("", PreferenceUtils.getPrefString(app, "SEARCH_HISTORY", null));
    }
}
