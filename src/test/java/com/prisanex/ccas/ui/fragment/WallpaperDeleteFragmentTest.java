/*
 * Covers the delete and set-wallpaper screen reached from my-wallpapers, reusing openMyWallpapers
 * and cell from the data-fragment test. A long press or the title button opens the delete grid
 * over the data grid. Deleting a paper shrinks the grid at once; the server and the local record
 * catch up later. The set button, with one or all papers selected, finishes with the back stack
 * empty and a service start that waitForSet returns. Setting one paper changes the wallpaper once
 * and clears the timer. Setting all three stores them as the rotation set with an hourly interval.
 */
package com.prisanex.ccas.ui.fragment;

import static com.prisanex.ccas.ui.fragment.WallpaperDataFragmentTest.cell;
import static com.prisanex.ccas.ui.fragment.WallpaperDataFragmentTest.openMyWallpapers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.WallpaperManagerShadow;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.ui.activity.WallpaperActivity;
import com.prisanex.ccas.ui.widget.PullGridView;
import com.prisanex.ccas.util.FileUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = WallpaperManagerShadow.class)
public class WallpaperDeleteFragmentTest extends ServerTestBase {

    /**
     * Idling first commits any pending fragment transaction, so the delete grid exists when it is
     * looked up.
     */
    private static GridView deleteGrid(WallpaperActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) activity.findViewById(R.id.wallpaper_delete_grid);
    }

    /** Waits for the set button's work to end (back on the my-wallpapers grid) and returns the service start it asked for. */
    private static Intent waitForSet(WallpaperActivity activity) {
        // The set work ends by popping the delete fragment, so an empty back stack marks it done.
        waitFor("set done", () -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(activity.getString(R.string.toast_set_timer_done), ShadowToast.getTextOfLatestToast());
        // Taking the next started service also checks that the set asked the service to change the
        // timer wallpaper.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("INTENT_TIMER_WALLPAPER_CHANGE", start.getAction());
        return start;
    }

    @Test
    public void longPressDeleteThenSetOne() {
        String uid = UserDAO.getInstance().getUser().getUuid();
        server.wallpaper.myPapers.put(uid, new LinkedHashSet<>(Arrays.asList("101", "102", "103")));
        WallpaperActivity activity = openMyWallpapers(3);
        GridView dataGrid = ((PullGridView) activity.findViewById(R.id.wallpaper_data_grid)).getGridView();
        // A long press on one cell opens the delete grid with all three papers, not just the
        // pressed one.
        cell(dataGrid, "101").performLongClick();
        assertEquals(3, deleteGrid(activity).getCount());
        activity.findViewById(R.id.wallpaper_btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn_right).performClick();
        // After confirming, the grid drops to 2 at once, before the server sync below.
        assertEquals(2, deleteGrid(activity).getCount());
        // The server and the local record are updated asynchronously, so both checks wait.
        waitFor("delete synced", () -> !server.wallpaper.myPapers.get(uid).contains("101"));
        waitFor("row removed", () -> !WallpaperDAO.getInstance().checkMyPaper(uid, "101"));

        // The shadow counts wallpaper sets, so only the difference made by this set is checked.
        int sets = WallpaperManagerShadow.getSets();
        cell(deleteGrid(activity), "102").performClick();
        activity.findViewById(R.id.wallpaper_btn_set_timer).performClick();
        waitForSet(activity);
        assertEquals(sets + 1, WallpaperManagerShadow.getSets());
        // With a single paper the wallpaper is set once directly: the interval is 0 and the
        // rotation set is empty.
        assertEquals(0L, SystemDAO.getInstance().getTimerConfig());
        assertTrue(SystemDAO.getInstance().getTimerSet().isEmpty());
        // The data grid beneath still shows the 2 papers left after the delete.
        assertEquals(2, dataGrid.getCount());
    }

    @Test
    public void selectAllStoresTheRotationAndTellsTheService() throws Exception {
        String uid = UserDAO.getInstance().getUser().getUuid();
        server.wallpaper.myPapers.put(uid, new LinkedHashSet<>(Arrays.asList("104", "105", "106")));
        WallpaperActivity activity = openMyWallpapers(3);
        activity.findViewById(R.id.title_btn_right).performClick();
        deleteGrid(activity);
        // This is the delete fragment's own title button, not the activity's; the test uses it to
        // select every paper.
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.title_btn_right).performClick();
        activity.findViewById(R.id.wallpaper_btn_set_timer).performClick();
        waitForSet(activity);
        // All three selected ids become the stored rotation set, and the stored interval is one
        // hour.
        assertEquals(new HashSet<>(Arrays.asList("104", "105", "106")), SystemDAO.getInstance().getTimerSet());
        assertEquals(AlarmManager.INTERVAL_HOUR, SystemDAO.getInstance().getTimerConfig());
        // Each id in the rotation must also have its image saved as a local file.
        for (String id : SystemDAO.getInstance().getTimerSet()) {
            assertTrue(FileUtils.createWallpaperFile(id).isFile());
        }
    }
}
