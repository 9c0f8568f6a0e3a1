/*
 * Drives WallpaperService through its alarms and the connectivity broadcast against the stub
 * server. The first test finds the statistics alarm that the boot start schedules and fires its
 * saved intent, then sends CONNECTIVITY_ACTION. After each trigger it waits for the server to
 * confirm an upload that holds the new row, and for count_data to empty. The second test stores a
 * three-id timer set, saves an image only for the second id, and fires the timer alarm four times.
 * It checks the stored position after each start and which starts set a wallpaper.
 */
package com.prisanex.ccas.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.prisanex.ccas.Config;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.WallpaperManagerShadow;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.model.sqlite.table.CountTable;
import com.prisanex.ccas.util.FileUtils;
import com.prisanex.ccas.util.HttpLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * WallpaperManagerShadow counts setBitmap calls, which is how the rotation test sees which turns
 * set a wallpaper.
 */
@org.robolectric.annotation.Config(shadows = WallpaperManagerShadow.class)
public class WallpaperServiceTest extends ServerTestBase {

    /** Whether a confirm the server received after the first confirmsBefore ones covers an upload that counted paper id. */
    private static boolean confirmed(String id, int confirmsBefore) {
        // confirms lists confirmed upload seqs in order, and stats maps each seq to what the
        // server recorded for that upload.
        List<Long> confirms = server.wallpaper.confirms;
        // Skipping the first confirmsBefore entries means a row confirmed by an earlier step
        // cannot satisfy this check; a seq with no recorded stat reads as "null" and does not
        // match.
        for (Long seq : confirms.subList(confirmsBefore, confirms.size())) {
            // The trailing comma stops an id from matching a longer one that starts with it, so
            // "id=1," does not match "id=10,".
            if (String.valueOf(server.wallpaper.stats.get(seq)).contains("id=" + id + ",")) {
                return true;
            }
        }
        return false;
    }

    /** Whether count_data is empty (MAX(_id) of no rows reads as 0). */
    private static boolean noCountRows(ContentResolver resolver) {
        return CountTable.getMaxID(resolver) == 0;
    }

    @Test
    public void countsUploadedByTheTimerAndWhenTheNetworkComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ServiceController<WallpaperService> service = Robolectric.buildService(WallpaperService.class,
                new Intent(Intent.ACTION_BOOT_COMPLETED)).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm countAlarm = alarms.getScheduledAlarms().stream().filter(alarm ->
                "INTENT_COUNT_ALARM_PENDING".equals(shadowOf(alarm.operation).getSavedIntent().getAction())).findFirst().get();
        // The statistics alarm repeats every 30000 ms, that is every 30 seconds.
        assertEquals(30000L, countAlarm.interval);

        int confirms = server.wallpaper.confirms.size();
        CountTable.addCountData(resolver, "a16-timer", "0", "PULL");
        // Replays the intent saved in the alarm's PendingIntent through onStartCommand instead of
        // waiting for the alarm to fire.
        service.withIntent(shadowOf(countAlarm.operation).getSavedIntent()).startCommand(0, 2);
        waitFor("timer upload confirmed", () -> confirmed("a16-timer", confirms));
        waitFor("rows cleared", () -> noCountRows(resolver));

        int confirms2 = server.wallpaper.confirms.size();
        CountTable.addCountData(resolver, "a16-network", "0", "CLICK");
        // No alarm is fired this time, so an upload of the new row can only follow from the
        // service handling this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("upload on network back confirmed", () -> confirmed("a16-network", confirms2));
        waitFor("rows cleared", () -> noCountRows(resolver));
    }

    @Test
    public void rotationWalksTheTimerSetInOrderAndWrapsAround() throws Exception {
        SystemDAO.getInstance().setTimerSet(new HashSet<>(Arrays.asList("101", "102", "103")));
        // A HashSet has no fixed order, so the order is read back from the DAO, and order.get(1)
        // is whichever id it returns second.
        List<String> order = new ArrayList<>(SystemDAO.getInstance().getTimerSet());
        // Only the second wallpaper of the set has its file, so only its turns set a wallpaper.
        HttpLoader.download(Config.getServerUrl() + "/qt/img/paper/102.png",
                FileUtils.createWallpaperFile(order.get(1)), 30000, null);
        ServiceController<WallpaperService> service = Robolectric.buildService(WallpaperService.class).create();
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), WallpaperService.class)
                .setAction("INTENT_TIMER_ALARM_PENDING");
        List<Integer> setAt = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            int sets = WallpaperManagerShadow.getSets();
            service.withIntent(alarm).startCommand(0, i);
            // Each alarm moves the stored position up by one, so after start i it reads i, with no
            // reset at the set's size.
            assertEquals(i, SystemDAO.getInstance().getTimerPosition());
            if (WallpaperManagerShadow.getSets() > sets) {
                setAt.add(i);
            }
        }
        // If position p picks index p mod 3, starts 1 to 4 visit indices 1, 2, 0, 1, so only
        // starts 1 and 4 reach the one id with a file.
        assertEquals(Arrays.asList(1, 4), setAt);
    }
}
