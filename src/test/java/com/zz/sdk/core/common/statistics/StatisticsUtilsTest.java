/*
 * Checks two paths of StatisticsUtils against the SDK's database and the stub server. The first
 * builds an ad from an SSP response and records events for it. It then reads the pending batch the
 * way UploadDataManager does, deleting it so later tests do not see it, and checks that one ad's
 * events share a row whose ad JSON parses back into the same fields. The second gives an ad a show
 * URL delayed by 1500 ms and checks that the call returns quickly while the hit reaches the server
 * only after the delay.
 */
package com.zz.sdk.core.common.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prisanex.ccas.ServerTestBase;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.model.StatisticsInfoModel;
import com.zz.sdk.core.common.database.table.StatisticsInfoTable;
import com.zz.sdk.core.common.dsp.DspResponseEntityTest;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.ssp.response.SSPResponseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stub.StubServer;

/** Statistics rows as the SDK stores them per event and UploadDataManager reads them back for upload. */
public class StatisticsUtilsTest extends ServerTestBase {

    @Test
    public void eventsOfOneAdAreCountedInOneRowThatParsesBack() throws Exception {
        Context context = DspAdManager.getInstance().getContext();
        SSPResponseEntity response = new SSPResponseEntity();
        // org.json accepts this single-quoted JSON; the response holds one ad with tracking URLs
        // for show, click and download success.
        response.parseJsonObject(new JSONObject("{'data':[{'adid':'stat_ad','subdspid':'sub','subDspAppid':'subapp',"
                + "'adType':1,'creativeType':2,'interactionType':2,'imgUrl':['http://h/i.png'],'downloadUrl':'http://h/a.apk',"
                + "'packageName':'com.example.ad','tracking':{'SHOW':['http://h/show'],'CLICK':['http://h/c1','http://h/c2'],"
                + "'DOWNS':['http://h/downs']}}]}"));
        ZZAdEntity ad = response.generateZZAdEntityList(context, DspResponseEntityTest.config("dsp_23332323", 1)).get(0);
        ad.setGroupId(5);

        // Two pulls around one image download must give one row with PULL counted 2 and PDOWM
        // counted 1, in order of first occurrence.
        StatisticsUtils.uploadAdPull(context, ad);
        StatisticsUtils.uploadAdImgDownload(context, ad);
        StatisticsUtils.uploadAdPull(context, ad);

        // as UploadDataManager reads a batch and drops it once uploaded (the SDK's database outlives a test)
        Map.Entry<String, List<StatisticsInfoModel>> batch =
                StatisticsInfoTable.getInstance().queryStatisticsInfo(100).entrySet().iterator().next();
        StatisticsInfoTable.getInstance().deleteStatisticsInfo(batch.getKey());
        List<StatisticsInfoModel> rows = new ArrayList<StatisticsInfoModel>();
        // The batch may hold rows left by earlier tests, so only rows whose ad JSON names stat_ad
        // are kept.
        for (StatisticsInfoModel row : batch.getValue()) {
            if (row.getAdInfo().contains("\"stat_ad\"")) {
                rows.add(row);
            }
        }
        assertEquals(1, rows.size());
        assertEquals("[{\"type\":\"PULL\",\"count\":2},{\"type\":\"PDOWM\",\"count\":1}]", rows.get(0).getEventInfo());
        ZZAdEntity stored = ZZAdEntity.parseJsonObjectForDB(new JSONObject(rows.get(0).getAdInfo()));
        assertEquals(Arrays.asList("stat_ad", "sub", "subapp", "cfg_dsp_23332323", "dsp_23332323", "com.example.ad", "http://h/a.apk"),
                Arrays.asList(stored.getAdId(), stored.getSubDspId(), stored.getSubDspAppId(), stored.getConfigId(),
                        stored.getDspId(), stored.getPackageName(), stored.getDownloadUrl()));
        // The group id set above comes back as a long, 5L, beside the two int fields.
        assertEquals(Arrays.asList(1, 3, 5L), Arrays.asList(stored.getDspType(), stored.getActionType(), stored.getGroupId()));
        assertEquals(ad.getEventShowUrlMap(), stored.getEventShowUrlMap());
        assertEquals(Arrays.asList("http://h/c1", "http://h/c2"), stored.getEventClickUrlList());
        assertEquals(Arrays.asList("http://h/downs"), stored.getEventDownloadSuccessUrlList());
    }

    /** A show URL that its DSP delays goes out after the delay, while the thread that showed the ad goes on at once. */
    @Test
    public void delayedShowUrlIsSentLaterWithoutHoldingTheShowingThread() throws Exception {
        Context context = DspAdManager.getInstance().getContext();
        SSPResponseEntity response = new SSPResponseEntity();
        response.parseJsonObject(new JSONObject("{'data':[{'adid':'late','adType':1,'creativeType':2,'interactionType':1,"
                + "'imgUrl':['http://h/i.png'],'targetUrl':'http://h/l'}]}"));
        ZZAdEntity ad = response.generateZZAdEntityList(context, DspResponseEntityTest.config("dsp_23332323", 1)).get(0);
        // The map key is the delay in milliseconds; the URL points at the stub server's SHOW
        // tracking endpoint.
        ad.setEventShowUrlMap(Collections.singletonMap(1500L,
                Arrays.asList("http://127.0.0.1:" + StubServer.PORT + "/ad/track/SHOW?adid=late")));

        long start = System.currentTimeMillis();
        StatisticsUtils.uploadAdShow(context, ad);
        // Returning in under 1000 ms shows the delay is not spent on the calling thread.
        assertTrue(System.currentTimeMillis() - start < 1000);
        waitFor("the delayed show URL", () -> server.ad.hits("SHOW") == 1);
        // The hit must not come sooner than the 1500 ms delay after the call.
        assertTrue(System.currentTimeMillis() - start >= 1500);
    }
}
