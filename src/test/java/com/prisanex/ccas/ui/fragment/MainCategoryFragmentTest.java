/*
 * Follows the category tab from MainActivity into WallpaperActivity. It waits for the four
 * categories the server returns and opens the first. The category travels as a parcelable extra
 * under the key CategoryDTO and becomes the next screen's title. The wallpaper list then loads a
 * first page and, through the pull view's toLoad, a second.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.model.dto.CategoryDTO;
import com.prisanex.ccas.ui.activity.MainActivity;
import com.prisanex.ccas.ui.activity.WallpaperActivity;
import com.prisanex.ccas.ui.widget.PullGridView;
import com.prisanex.ccas.ui.widget.PullListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainCategoryFragmentTest extends ServerTestBase {

    /** A3: the labelList grid; a cell opens the category's wallpapers (labelId 1: 10 papers, 9 + 1), paged. */
    @Test
    public void categoryGridOpensPagedCategoryList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = ((PullGridView) main.findViewById(R.id.category_grid)).getGridView();
        // The grid fills from a server request, so the test waits until its adapter holds four
        // entries.
        waitFor("categories", () -> grid.getAdapter().getCount() == 4);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("风景", ((CategoryDTO) intent.getParcelableExtra("CategoryDTO")).getName());

        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        assertEquals("风景", ((TextView) activity.findViewById(R.id.category_title)).getText().toString());
        PullListView pull = (PullListView) activity.findViewById(R.id.wallpaper_category_list);
        ListView list = pull.getListView();
        // Adapter counts are 3 after the first page and 4 once the second page is added.
        waitFor("page 1", () -> list.getAdapter().getCount() == 3);
        // The pull view must come to rest, with its scroll at the list's top, before the next page
        // is asked for.
        waitFor("the pull view at rest", () -> pull.getScrollY() == list.getTop());
        pull.toLoad();
        waitFor("page 2", () -> list.getAdapter().getCount() == 4);
    }
}
