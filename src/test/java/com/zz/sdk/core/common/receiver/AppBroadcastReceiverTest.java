package com.zz.sdk.core.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.prisanex.ccas.ServerTestBase;
import com.zz.sdk.core.DspAdApiTest;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.AdAppInfoModel;
import com.zz.sdk.core.common.database.table.AdAppInfoTable;
import com.zz.sdk.core.common.database.table.StatisticsInfoTable;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import java.time.Duration;

import org.junit.Test;

/** Install and open tracking (S6): a downloaded ad app installed, then opened, is reported to the ad's tracking. */
public class AppBroadcastReceiverTest extends ServerTestBase {

    @Test
    public void installedAdAppIsReportedWhenFirstOpened() throws Exception {
        DspAdApiTest.freshSdk();
        Context context = DspAdManager.getInstance().getContext();
        // Type 4 gives the download ad, as in DspAdApiTest, so it has a package name and install
        // tracking.
        ZZAdEntity ad = DspAdApiTest.loadAd(4);
        String pkg = ad.getPackageName();
        // its APK downloaded, as DownloadFileManager records it
        AdAppInfoTable.getInstance().insertAdAppInfo(9001, AdAppInfoModel.conversionZZAdEntity(ad));

        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        // Registers the package, so PackageManager reports it as installed when the receiver
        // checks.
        shadowOf(context.getPackageManager()).installPackage(installed);
        // The package name travels in the data URI, as "package:<name>".
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        waitFor("the install reported", () -> server.ad.hits("INSLS") == 1);

        // the user opens the app a moment later (AppOpenListener watches from when the receiver handed it the app)
        long opened = System.currentTimeMillis() + 1000;
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, opened, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Waits in real time past the event's timestamp, so a usage query up to now covers it.
        waitFor("the app opened", () -> System.currentTimeMillis() > opened);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // AppOpenListener's query interval
        AdAppInfoModel row = new AdAppInfoModel();
        row.setPackageName(pkg);
        // The row is looked up by package name alone. It reads as null once the first open has
        // removed it.
        waitFor("the first open reported and the app's row dropped",
                () -> server.ad.hits("OPEN") == 1 && AdAppInfoTable.getInstance().queryAdAppInfo(row) == null);
        // Opening the app must not report the install a second time.
        assertEquals(1, server.ad.hits("INSLS"));
        Cursor stats = DataBaseHelper.getInstance(context).query(StatisticsInfoTable.TABLE_NAME,
                new String[] {StatisticsInfoTable.EVENT_INFO}, StatisticsInfoTable.AD_INFO + " LIKE ?",
                new String[] {"%\"" + ad.getAdId() + "\"%"}, null, null, null);
        String events = "";
        while (stats.moveToNext()) {
            // Concatenated because the install and open statistics may sit in more than one row.
            events += stats.getString(0);
        }
        stats.close();
        assertTrue(events, events.contains("\"INSLS\"") && events.contains("\"OPEN\""));
    }
}
