/*
 * Tests the home screen's recommend list and category grid against the test server, starting each
 * time from a freshly built MainActivity. The first test follows the recommend list through its
 * first page, a pull-up load and a pull-down refresh. It checks the row count after each step and
 * the header and cache after the first page. The second test fills both lists while online, then
 * stops the server and drops the active network. A second MainActivity built offline must show the
 * same counts from the cache and refuse both refreshes with a toast.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.ui.activity.MainActivity;
import com.prisanex.ccas.ui.widget.PullGridView;
import com.prisanex.ccas.ui.widget.PullListView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainRecommendFragmentTest extends ServerTestBase {

    /** A2: the type-1 list (25 papers: 21 + 4) in rows of three under the user's header, cached, paged, refreshed. */
    @Test
    public void recommendListLoadsPagesAndShowsHeader() {
        // Logging out first means the header shows the guest nickname and a score of 0, which the
        // assertions below expect.
        UserDAO.getInstance().logout(); // a new guest
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullListView pull = (PullListView) activity.findViewById(R.id.recommend_list);
        ListView list = pull.getListView();
        // One header row plus 7 rows of three: the first page's 21 papers fill exactly 7 rows.
        waitFor("page 1", () -> list.getAdapter().getCount() == 1 + 7);
        // Position 0 is the header, so position 1 is the first row of papers.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.temp_user_nickname),
                ((TextView) header.findViewById(R.id.recommend_head_name)).getText().toString());
        assertEquals(activity.getString(R.string.main_score_number, 0),
                ((TextView) header.findViewById(R.id.recommend_head_score)).getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("雪山日出", ((TextView) row.findViewById(R.id.recommend_cell_00).findViewById(R.id.cell_name)).getText().toString());
        String uid = UserDAO.getInstance().getUser().getUuid();
        // The cache keeps the first page under the current user's uuid, so it holds all 21 papers
        // of that page.
        assertEquals(21, WallpaperDAO.getInstance().getRecommendCache(uid).size());

        // The scroll offset equals the list's top only when the pull view is not mid-pull, so each
        // pull starts from rest.
        waitFor("the pull view at rest", () -> pull.getScrollY() == list.getTop());
        pull.toLoad();
        // After the second page, 25 papers take 9 rows: 8 full rows of three plus one row holding
        // a single paper, which gives 1 + 9 with the header.
        waitFor("page 2", () -> list.getAdapter().getCount() == 1 + 9);
        waitFor("the pull view at rest", () -> pull.getScrollY() == list.getTop());
        pull.toRefresh();
        // A refresh drops the second page, so the count falls back to the first page's 1 + 7.
        waitFor("refresh to page 1", () -> list.getAdapter().getCount() == 1 + 7);
    }

    /** Network down: the recommend and category lists come from the cache, and their refreshes are refused with the toast. */
    @Test
    public void cachedListsShownWhenNetworkDown() throws IOException {
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView recommend = ((PullListView) online.findViewById(R.id.recommend_list)).getListView();
        GridView category = ((PullGridView) online.findViewById(R.id.category_grid)).getGridView();
        // The online activity must finish loading both lists so the cache holds them before the
        // server goes away.
        waitFor("lists", () -> recommend.getAdapter().getCount() == 1 + 7 && category.getAdapter().getCount() == 4);
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection even before any request fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The toast count is taken after setup, so the wait below needs exactly two more
            // toasts, one for each list's refused refresh.
            int toasts = ShadowToast.shownToastCount();
            ListView cachedRecommend = ((PullListView) offline.findViewById(R.id.recommend_list)).getListView();
            GridView cachedCategory = ((PullGridView) offline.findViewById(R.id.category_grid)).getGridView();
            assertEquals(1 + 7, cachedRecommend.getAdapter().getCount());
            assertEquals(4, cachedCategory.getAdapter().getCount());
            waitFor("both refreshes refused", () -> ShadowToast.shownToastCount() == toasts + 2);
            assertEquals(offline.getString(R.string.toast_network_invalid), ShadowToast.getTextOfLatestToast());
            // The refused refreshes leave the cached rows in place.
            assertEquals(1 + 7, cachedRecommend.getAdapter().getCount());
            assertEquals(4, cachedCategory.getAdapter().getCount());
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assertion
            // here fails.
            startServer();
        }
    }
}
