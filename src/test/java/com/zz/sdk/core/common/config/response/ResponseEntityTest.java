/*
 * Parses the config server's reply into the SDK's config table and reads it back by ad group. A
 * first reply stores two configs, one in group 71 and one in group 72. A second reply naming a
 * config in delConfig removes it from its group. The table survives between tests, so the group
 * ids held before this test are saved in @Before and written back in @After.
 */
package com.zz.sdk.core.common.config.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config server's reply: its configs split by ad group, and delConfig removing one. */
@RunWith(RobolectricTestRunner.class)
public class ResponseEntityTest {

    /** The SDK's database outlives a test (its singletons keep the first context): keep other tests' group ids. */
    private final Map<String, String> otherGroups = new HashMap<String, String>();

    @Before
    public void keepOtherGroups() {
        // Reads every row's config id and ad group ids before the test writes its own rows.
        Cursor c = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext()).query(DspConfigInfoTable.TABLE_NAME,
                new String[] { DspConfigInfoTable.CONFIG_ID, DspConfigInfoTable.AD_GROUP_IDS }, null, null, null, null, null);
        while (c.moveToNext()) {
            otherGroups.put(c.getString(0), c.getString(1));
        }
        c.close();
    }

    @After
    public void restoreOtherGroups() {
        // Writes the saved group ids back, undoing the group changes made by the test.
        DspConfigInfoTable.getInstance().updateAdGroupIdInfo(otherGroups);
    }

    @Test
    public void configsAreReadBackByGroupAndDeletedOnRequest() throws Exception {
        // Each group lists its config ids: group 71 holds t_banner and group 72 holds t_native.
        // The empty delConfig removes nothing.
        ResponseEntity.parseJsonObjectToDB(new JSONObject("{'configs':["
                + "{'configId':'t_banner','dspId':'dsp_23332323','dspType':1,'priority':9,"
                + "'ext':{'req_url':'http://127.0.0.1:8765/ssp/ad'}},"
                + "{'configId':'t_native','dspId':'dsp_21343060','dspType':4,'priority':6,'ext':{'req_url':'u'}}],"
                + "'delConfig':'','groups':[{'adGroupId':71,'configIds':'t_banner'},{'adGroupId':72,'configIds':'t_native'}]}"));

        List<DspConfigInfoEntity> group71 = DspConfigInfoEntity.queryDspConfigInfoForDB(71);
        assertEquals(1, group71.size());
        assertEquals("t_banner", group71.get(0).getConfigId());

        ResponseEntity.parseJsonObjectToDB(new JSONObject("{'delConfig':'t_banner'}"));
        // Once its only config is deleted, group 71 reads back as null, not as an empty list.
        assertNull(DspConfigInfoEntity.queryDspConfigInfoForDB(71));
        // Deleting t_banner leaves group 72's config in place.
        assertEquals("t_native", DspConfigInfoEntity.queryDspConfigInfoForDB(72).get(0).getConfigId());

        ResponseEntity.parseJsonObjectToDB(new JSONObject("{'delConfig':'t_native'}")); // leave no row behind
    }
}
