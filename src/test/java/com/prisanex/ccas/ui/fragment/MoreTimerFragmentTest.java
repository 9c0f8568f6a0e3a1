/*
 * Saves a wallpaper-change interval from the timer screen and checks how the service acts on it.
 * saveOption opens MoreActivity on the timer fragment, picks an option in the select list and
 * presses save. It then passes the service start that the save asked for to a WallpaperService
 * that the test keeps across saves. Saving option 3 stores one hour and leaves exactly one alarm
 * repeating hourly. Saving option 0 stores 0 and leaves no alarm scheduled.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.prisanex.ccas.R;
import com.prisanex.ccas.WallpaperManagerShadow;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.service.WallpaperService;
import com.prisanex.ccas.ui.activity.MoreActivity;
import com.prisanex.ccas.ui.widget.SelectListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class MoreTimerFragmentTest {

    /**
     * Opens the timer screen as drawer menu row 0 does, picks the option at index, saves, and hands the
     * service start that the save asked for to the running service.
     */
    private static void saveOption(int index, ServiceController<WallpaperService> service) {
        // Setting the action to the fragment's TAG makes MoreActivity show the timer fragment, as
        // drawer row 0 does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .setAction(MoreTimerFragment.TAG);
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        ((SelectListView) activity.findViewById(R.id.more_timer_select_list)).setSelection(index);
        // Idling applies the selection before save reads it.
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.timer_btn_save).performClick();
        // Save closes the screen, so a finishing activity shows the save went through.
        assertTrue(activity.isFinishing());
        // getNextStartedService takes the intent that save started, and startCommand delivers it
        // to the one service built in the test, which then sets or clears the alarm.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
    }

    @Test
    public void intervalSavedAndTimerRestartedOrStopped() {
        // The service is created once and reused, so the second save acts on the alarm that the
        // first save scheduled.
        ServiceController<WallpaperService> service = Robolectric.buildService(WallpaperService.class).create();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);

        // Option index 3 maps to one hour: the stored interval and the single scheduled alarm's
        // repeat both equal INTERVAL_HOUR.
        saveOption(3, service);
        assertEquals(AlarmManager.INTERVAL_HOUR, SystemDAO.getInstance().getTimerConfig());
        assertEquals(1, shadowAlarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowAlarms.peekNextScheduledAlarm().interval);

        // Option index 0 stores an interval of 0, and the service then cancels the alarm, leaving
        // none scheduled.
        saveOption(0, service);
        assertEquals(0L, SystemDAO.getInstance().getTimerConfig());
        assertTrue(shadowAlarms.getScheduledAlarms().isEmpty());
    }
}
