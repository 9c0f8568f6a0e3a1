/*
 * Checks the my-wallpapers grid and shares its two helpers with the delete test. openMyWallpapers
 * starts WallpaperActivity on this fragment and waits until the adapter and the laid-out grid both
 * hold the expected count. cell finds the shown cell whose adapter item has a given wallpaper id.
 * The test first gets the ids from the server, then removes them there and reopens the screen,
 * which still shows two cells. Clicking one of those cells replaces the grid with the browser
 * fragment.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.WallpaperManagerShadow;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.ui.activity.WallpaperActivity;
import com.prisanex.ccas.ui.widget.PullGridView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(shadows = WallpaperManagerShadow.class)
public class WallpaperDataFragmentTest extends ServerTestBase {

    /** My wallpapers as MainActivity's title bar right button opens them, once the grid shows count cells. */
    static WallpaperActivity openMyWallpapers(int count) {
        // Setting the action to the fragment's TAG makes WallpaperActivity open the my-wallpapers
        // fragment, as the title bar button does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
                .setAction(WallpaperDataFragment.TAG);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        GridView grid = ((PullGridView) activity.findViewById(R.id.wallpaper_data_grid)).getGridView();
        // Both counts must match: getCount is the adapter's size, and getChildCount shows the
        // cells are laid out for cell() to find.
        waitFor(count + " cells", () -> grid.getCount() == count && grid.getChildCount() == count);
        return activity;
    }

    /** The shown cell of the wallpaper id in a grid whose cells are tagged with their position. */
    static View cell(GridView grid, String id) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Each child's tag holds its adapter position, which maps the view back to its
            // WallpaperDTO. Only laid-out children are searched.
            if (id.equals(((WallpaperDTO) grid.getAdapter().getItem((Integer) cell.getTag())).getId())) {
                return cell;
            }
        }
        // Throwing AssertionError fails the calling test with the missing id in its message.
        throw new AssertionError("no cell for " + id);
    }

    @Test
    public void gridFromServerThenFromProviderAndCellOpensBrowser() {
        String uid = UserDAO.getInstance().getUser().getUuid();
        // The server's set for this user has two ids, so the grid must settle at 2 cells.
        server.wallpaper.myPapers.put(uid, new LinkedHashSet<>(Arrays.asList("101", "112")));
        WallpaperActivity activity = openMyWallpapers(2);
        GridView grid = ((PullGridView) activity.findViewById(R.id.wallpaper_data_grid)).getGridView();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            shown.add(((WallpaperDTO) grid.getAdapter().getItem(i)).getId());
        }
        // A set comparison checks which ids are shown but not their order.
        assertEquals(server.wallpaper.myPapers.get(uid), shown);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_btn_right).getVisibility());

        server.wallpaper.myPapers.remove(uid);
        // The server no longer lists them, yet the reopened grid still shows 2 cells, read from
        // local storage.
        activity = openMyWallpapers(2);
        grid = ((PullGridView) activity.findViewById(R.id.wallpaper_data_grid)).getGridView();
        cell(grid, "112").performClick();
        // Idling commits the fragment transaction the click started, so the container holds the
        // browser fragment when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof WallpaperBrowserFragment);
    }
}
