/*
 * Opens a category's wallpaper list in WallpaperActivity and checks the native ads placed in its
 * rows. rowAd turns a data position into the row view and returns the ad view bound in it, if any.
 * The test loads two pages while the ad server is held back by a latch, so that each page's ad
 * request is still open when the next one is made. After the latch opens, rows 0 and 2 each show
 * an ad and row 1 shows none; tapping row 0's ad is reported once as a click.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.model.dto.CategoryDTO;
import com.prisanex.ccas.ui.activity.WallpaperActivity;
import com.prisanex.ccas.ui.widget.PullListView;
import com.zz.sdk.core.DspAdApiTest;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Native feed ads (S4): every second row of a category's wallpapers shows an ad of its own; a tap clicks it. */
public class WallpaperCategoryFragmentAdTest extends ServerTestBase {

    /** The ad view that the row at position binds, or null when the row shows none. */
    private static ViewGroup rowAd(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The position counts data rows only, so the header count is added to reach the adapter's
        // index.
        View row = adapter.getView(position + list.getHeaderViewsCount(), null, list);
        ViewGroup stream = (ViewGroup) row.findViewById(R.id.ad_stream);
        // A row counts as showing an ad only if its ad area is visible and the stream holds a
        // view. A visible but empty stream yields null.
        boolean shown = row.findViewById(R.id.ad_content).getVisibility() == View.VISIBLE && stream.getChildCount() > 0;
        return shown ? (ViewGroup) stream.getChildAt(0) : null;
    }

    @Test
    public void eachAdRowShowsItsOwnAdAndATapClicksIt() throws Exception {
        DspAdApiTest.freshSdk();
        // A one-count latch that the test opens only after both ad requests are seen, so the two
        // pages' requests overlap.
        server.ad.adGate = new CountDownLatch(1);
        Intent intent = new Intent(AppContext.getContext(), WallpaperActivity.class)
                .setAction(WallpaperCategoryFragment.class.getSimpleName())
                .putExtra("CategoryDTO", CategoryDTO.parse(new JSONObject("{'id':'1','name':'风景','photoUrl':'/qt/img/label/1.png'}")));
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        WallpaperCategoryFragment fragment = (WallpaperCategoryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        ListView list = ((PullListView) activity.findViewById(R.id.wallpaper_category_list)).getListView();
        // Subtracting header and footer views leaves the data rows; the first page gives 3.
        waitFor("the first page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);

        fragment.onLoad(); // the footer pulled: the next page asks for an ad too, while the first is still loading
        waitFor("the second page and both ad requests",
                () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4
                        && Integer.valueOf(2).equals(server.ad.adRequests.get(4)));
        // Releasing the latch lets the ad replies through, so the ads can now bind into their
        // rows.
        server.ad.adGate.countDown();
        waitFor("an ad in rows 0 and 2", () -> rowAd(list, 0) != null && rowAd(list, 2) != null
                && rowAd(list, 0).getChildCount() > 0 && rowAd(list, 2).getChildCount() > 0);
        // Row 1 sits between the two ad rows and must show no ad.
        assertEquals(null, rowAd(list, 1));

        rowAd(list, 0).performClick();
        waitFor("the click reported", () -> server.ad.hits("CLICK") == 1);
        // After its click is reported, row 0 no longer shows an ad.
        assertEquals(null, rowAd(list, 0));
    }
}
