/*
 * Keeps a repeating alarm that rotates the system wallpaper through a stored set of image ids, and
 * a second alarm that sends statistics every 30 seconds. Both alarms send intents back to this
 * same service, and onStartCommand tells them apart by action. The boot-completed action arms both
 * timers once per service instance. The two config-change actions re-arm only the wallpaper timer.
 * The current rotation position is stored in SystemDAO, so it lasts between alarm ticks. A
 * connectivity receiver is registered in onCreate and unregistered in onDestroy, and it starts
 * MyPaperAction and sends statistics whenever a usable network appears.
 */
package com.prisanex.ccas.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.prisanex.ccas.model.action.CountDataAction;
import com.prisanex.ccas.model.action.MyPaperAction;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.util.BitmapUtils;
import com.prisanex.ccas.util.FileUtils;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.NetworkUtils;

import java.io.File;
import java.util.Set;

public class WallpaperService extends Service {

    public static final String TAG = "WallpaperService";

    /**
     * Set on the first boot-completed start so that later ones do not re-arm the timers or restart
     * MyPaperAction; it is a plain field, so a recreated service instance starts again at false.
     */
    private boolean hasBoot = false;

    private AlarmManager alarmManager;

    private WallpaperManager wallpaperManager;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on every connectivity change, but does work only when NetworkUtils reports a
            // valid network, so losing the connection does nothing.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (NetworkUtils.isNetworkValid()) {
                    MyPaperAction.getInstance().start();
                    CountDataAction.getInstance().send();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        wallpaperManager = WallpaperManager.getInstance(this);
        /*注册网络状态监听*/
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // This registration must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /*反注册网络状态监听*/
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null, for example when the system restarts the service, and such
        // starts are ignored.
        if (intent != null) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                if (!hasBoot) {
                    hasBoot = true;
                    startCountTimer();
                    startWallpaperTimer();
                    MyPaperAction.getInstance().start();
                }
            } else if ("INTENT_TIMER_CONFIG_CHANGE".equals(intent.getAction())) {
                // Re-arming the wallpaper timer also shows position 0 at once, so a config change
                // restarts the rotation from the first entry.
                startWallpaperTimer();
            } else if ("INTENT_TIMER_WALLPAPER_CHANGE".equals(intent.getAction())) {
                startWallpaperTimer();
            } else if ("INTENT_TIMER_ALARM_PENDING".equals(intent.getAction())) {
                // Each alarm tick moves one step past the stored position; showWallpaper wraps it,
                // so a stored 4 with three ids becomes position 5 and index 5 % 3 = 2.
                showWallpaper(SystemDAO.getInstance().getTimerPosition() + 1);
            } else if ("INTENT_COUNT_ALARM_PENDING".equals(intent.getAction())) {
                /*定时上报统计数据*/
                CountDataAction.getInstance().send();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Request code 0 with a distinct action gives a PendingIntent that differs from the wallpaper
     * one, so the two alarms do not replace each other.
     */
    private void startCountTimer() {
        Intent toTimer = new Intent(this, WallpaperService.class);
        toTimer.setAction("INTENT_COUNT_ALARM_PENDING");
        toTimer.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same action, and
        // setRepeating with the new one replaces the previous alarm instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                toTimer, PendingIntent.FLAG_CANCEL_CURRENT);

        /*每30秒触发一次统计上报*/
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 30000L,
                30000L, pendingIntent);

        /*立即上报一次统计数据*/
        CountDataAction.getInstance().send();
    }

    /**
     * Uses the configured interval both as the first delay and as the repeat period, and a value
     * of zero turns the rotation off.
     */
    private void startWallpaperTimer() {
        Intent toTimer = new Intent(this, WallpaperService.class);
        toTimer.setAction("INTENT_TIMER_ALARM_PENDING");
        toTimer.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                toTimer, PendingIntent.FLAG_CANCEL_CURRENT);

        // For example, 60000 gives a first change one minute from now and then one every minute.
        long timerConfig = SystemDAO.getInstance().getTimerConfig();
        if (timerConfig == 0L) {
            // The cancel matches by intent, so the freshly built PendingIntent is enough to stop
            // an alarm that was armed earlier.
            alarmManager.cancel(pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + timerConfig, timerConfig, pendingIntent);
            showWallpaper(0);
        }
    }

    private void showWallpaper(int position) {
        try {
            Set<String> timerList = SystemDAO.getInstance().getTimerSet();
            if (timerList != null && !timerList.isEmpty()) {

                // The position wraps with a modulo over the set size, so any non-negative position
                // maps to a valid index.
                String id = (String) timerList.toArray()[position % timerList.size()];
                File file = FileUtils.createWallpaperFile(id);
                // A missing file skips the wallpaper change, but the position is still saved below
                // so the next tick moves on.
                if (file.exists() && file.isFile()) {

                    // The image is decoded at the wallpaper manager's desired minimum size, not at
                    // full resolution.
                    Bitmap bitmap = BitmapUtils.decodeWallpaper(file.getPath(),
                            wallpaperManager.getDesiredMinimumWidth(),
                            wallpaperManager.getDesiredMinimumHeight());
                    if (bitmap != null) {
                        wallpaperManager.setBitmap(bitmap);
                        // The bitmap is recycled once it has been handed to the wallpaper manager,
                        // which frees its pixel memory.
                        bitmap.recycle();
                    }
                }
                SystemDAO.getInstance().setTimerPosition(position);
            }
        } catch (Throwable e) {
            // Any Throwable, including a decode out-of-memory error, is only logged. The position
            // is not saved in that case, so the next tick computes the same index again and
            // retries it.
            LOG.error(TAG, "Show Wallpaper Failed!", e);
        }
    }
}
