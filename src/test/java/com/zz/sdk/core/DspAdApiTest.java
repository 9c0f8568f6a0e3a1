/*
 * Runs the ad SDK from its public entry points under Robolectric against the base class's stub
 * server: the splash screen's poll, the properties store, and the handling of taps on each kind of
 * ad. The SDK keeps singletons, preferences and a database across tests, so tests that need
 * first-start behaviour call freshSdk before anything else. loadAd returns the ad that showAd
 * hands to its callback. click clears the tap throttle before each tap.
 */
package com.zz.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.lorsatix.ShareprefereUtil;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.ui.activity.SplashScreenActivity;
import com.zz.sdk.core.common.config.DspConfigManager;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.table.AdAppInfoTable;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;
import com.zz.sdk.core.common.database.table.StatisticsInfoTable;
import com.zz.sdk.core.common.download.DownloadFileManager;
import com.zz.sdk.core.common.dsp.DspResponseEntityTest;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.init.SDKInitManager;
import com.zz.sdk.core.common.preferences.PreferencesManager;
import com.zz.sdk.core.common.preferences.PropertiesManager;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.core.common.upload.UploadDataManager;
import com.zz.sdk.core.common.view.DetailWebView;
import com.zz.sdk.framework.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/** The ad SDK's jobs that start at its API: init and polling (S1), click actions (S5). */
public class DspAdApiTest extends ServerTestBase {

    /**
     * The SDK as a fresh install's first start sees it: its singletons outlive a test (and keep the context of the
     * test that made them), so this drops the stored configs (the next showAd fetches them) and downloaded ad apps,
     * the poll and upload times kept in memory and prefs, the init report state, the download managers, and
     * today's ad show counts.
     */
    public static void freshSdk() throws Exception {
        // This is the context the SDK singletons already hold, so the database and preferences
        // touched here are the ones the SDK reads; the null where clauses delete every row.
        Context context = DspAdManager.getInstance().getContext();
        DataBaseHelper.getInstance(context).delete(DspConfigInfoTable.TABLE_NAME, null, null);
        DataBaseHelper.getInstance(context).delete(AdAppInfoTable.TABLE_NAME, null, null);
        // The stored times and the copies held by the manager singletons are all zeroed, so the
        // next poll and upload see their last run at time 0.
        PreferencesManager.getInstance().putLongValue("last_load_dsp_config_time", 0);
        PreferencesManager.getInstance().putLongValue("last_upload_statistics_time", 0);
        field(DspConfigManager.class, "mLoadDspConfigTime").set(DspConfigManager.getInstance(), 0L);
        field(UploadDataManager.class, "mLastUploadStatisticsTime").set(UploadDataManager.getInstance(), 0L);
        // Nulling these static instances drops managers built by earlier tests.
        field(SDKInitManager.class, "sInstance").set(null, null);
        // Unregistering throws IllegalArgumentException when the receiver was registered with an
        // earlier test's context; in that case the manager is only dropped.
        Field downloads = field(DownloadFileManager.class, "sInstance");
        try {
            ((DownloadFileManager) downloads.get(null)).onDestory(); // its download receiver, registered with this test's context
        } catch (IllegalArgumentException registeredWithAnEarlierTest) {
            downloads.set(null, null);
        }
        field(com.zz.sdk.framework.downloads.DownloadManager.class, "sInstance").set(null, null);
        ShareprefereUtil prefs = ShareprefereUtil.getInstance(context);
        prefs.saveData("PROP_KEY_SDK_INIT_VERSION", -1);
        // The show time is set to now so the zeroed counts below count as today's.
        prefs.saveData("SHOW_LAST_TIME", System.currentTimeMillis());
        for (String count : new String[] {"SPLASH_COUNT", "BANNER_COUNT", "SCREEN_COUNT"}) {
            prefs.saveData(count, 0);
        }
    }

    @Test
    public void splashPollFetchesConfigsUploadsStatisticsAndReportsDevice() throws Exception {
        freshSdk();
        Context context = DspAdManager.getInstance().getContext();
        ShareprefereUtil.getInstance(context).saveData("SPLASH_COUNT", 3); // no splash ad today: only the poll fetches
        // A stored request statistic gives the poll something to upload; the wait below looks for
        // it as REQT.
        StatisticsUtils.uploadAdRequest(context, DspResponseEntityTest.config("dsp_23332323", 1), 0, 0);

        // Without external storage the SDK's cache is the app's cache directory; the poll's sweep of expired cache
        // leaves the app's other files alone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The file sits beside the cache directory under shared_prefs and is aged to twice the
        // cache expiry, so a sweep that went outside the cache would delete it.
        File appData = new File(context.getCacheDir().getParentFile(), "shared_prefs/old.xml");
        appData.getParentFile().mkdirs();
        Files.write(appData.toPath(), new byte[] {'<'});
        appData.setLastModified(System.currentTimeMillis() - DownloadFileManager.getCacheExpireTime() * 2);

        // The config request count before the splash, so the poll's fetch is expected to add
        // exactly one.
        int fetched = server.ad.configRequests.get();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(appData.exists());
        // The wait needs REQT statistics at the server, every uploaded batch confirmed, and both
        // device-info uploads received.
        waitFor("statistics uploaded and confirmed, device reported", () -> server.ad.statCount("REQT") > 0
                && server.ad.confirms.containsAll(server.ad.statBatches.keySet()) && server.ad.infoUploads.size() == 2);

        assertEquals(fetched + 1, server.ad.configRequests.get());
        List<String> stored = new ArrayList<String>();
        for (DspConfigInfoEntity config : DspConfigInfoEntity.queryDspConfigInfoForDB(0)) {
            stored.add(config.getConfigId());
        }
        assertTrue(stored.toString(), stored.containsAll(List.of("ssp_banner_1", "ssp_interstitial_1", "ssp_splash_1", "ssp_native_1")));
        // Each batch the server took must be gone from the local table, looked up by its upload
        // lot number.
        for (String seq : server.ad.statBatches.keySet()) {
            Cursor left = DataBaseHelper.getInstance(context).query(StatisticsInfoTable.TABLE_NAME, null,
                    StatisticsInfoTable.UPLOAD_LOT_NUMBER + " = ?", new String[] {seq}, null, null, null);
            assertEquals(0, left.getCount());
            left.close();
        }
        assertEquals(context.getPackageName(), server.ad.infoUploads.get("userSdkInfo").get("pkgName"));
    }

    @Test
    public void propertiesAreStoredInTheAppsFilesDirectory() {
        // The manager is created before the static putValue, which must then write its file into
        // the app's files directory.
        PropertiesManager.getInstance();
        assertTrue(PropertiesManager.putValue("key", "value"));
        assertTrue(new File(DspAdManager.getInstance().getContext().getFilesDir(), PropertiesManager.FILE_NAME).isFile());
    }

    /** An ad of the type as showAd hands it to the app's callback. */
    public static ZZAdEntity loadAd(int dspType) {
        // onFail does nothing, so a failed load leaves the holder empty and the wait's condition
        // is never met.
        ZZAdEntity[] ad = new ZZAdEntity[1];
        DspAdApi.showAd(new RelativeLayout(DspAdManager.getInstance().getContext()), 0, 0L, dspType, new DspAdApi.ICallback() {
            @Override
            public void onSuccess(String configId, Bundle extras) {
                ad[0] = (ZZAdEntity) extras.getSerializable("zzAdEntity");
            }

            @Override
            public void onFail(String msg, Bundle extras) {
            }
        });
        waitFor("an ad of type " + dspType, () -> ad[0] != null);
        return ad[0];
    }

    /** A tap on the ad, long after the previous one (clicks within 500 ms are dropped). */
    private static void click(ZZAdEntity ad) {
        // Zeroing the last tap time puts the previous tap as far back as it can be, so the 500 ms
        // drop never applies.
        DspAdManager.clickInternal = 0;
        DspAdManager.clickAd(ad, null);
    }

    @Test
    public void clickedAdsOpenTheirPageOrDownloadTheirAppAndPromptTheInstall() throws Exception {
        freshSdk();
        Context context = DspAdManager.getInstance().getContext();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The four ads are checked in turn for a detail page, an external browser view, an app
        // download with install prompt, and a second download request.
        ZZAdEntity web = loadAd(3), browser = loadAd(1), download = loadAd(4), second = loadAd(2);

        click(web);
        Intent page = app.getNextStartedActivity();
        assertEquals(DetailWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(web.getDetailUrl(), page.getStringExtra("url"));

        click(browser);
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(browser.getDetailUrl(), view.getDataString());

        // the package parser reads the downloaded file, then its copy renamed after the ad's app
        String url = download.getDownloadUrl(), apk = FileUtils.getApkCacheDirectory(context) + url.hashCode();
        PackageInfo info = new PackageInfo();
        info.packageName = download.getPackageName();
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk, info);
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.replace(String.valueOf(url.hashCode()),
                String.valueOf((download.getDspId() + "_" + info.packageName).hashCode())), info);
        click(download);
        Intent[] install = new Intent[1];
        // The assignment inside the condition keeps the first started activity found, so later
        // polls do not consume another intent while DOWNS is still awaited.
        waitFor("the download reported and the install prompted",
                () -> server.ad.hits("DOWNS") == 1 && (install[0] != null || (install[0] = app.getNextStartedActivity()) != null));
        // The started intent carries the package-archive MIME type, which prompts an install.
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        click(second);
        // The second ad must make exactly one DSERS report and fetch its own APK path from the
        // server.
        waitFor("the second request and its download", () -> server.ad.hits("DSERS") == 1
                && server.ad.downloads.contains("/ad/apk/" + second.getAdId() + ".apk"));
    }
}
