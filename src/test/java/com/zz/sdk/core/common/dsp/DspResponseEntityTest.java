/*
 * Runs one sample reply per DSP id through the ad parsing path. For each row of REPLIES,
 * DspAdManager picks the adapter for the DSP id and its response entity parses the JSON. That
 * entity then builds ad entities against a config made by config(). Each reply must give exactly
 * one ad, carrying the config's id and the expected view and action types. config builds that
 * config from a model row, as the config table would hold it.
 */
package com.zz.sdk.core.common.dsp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.database.model.DspConfigInfoModel;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each DSP's ad reply, parsed by the response entity of the adapter that DspAdManager picks for the DSP id. */
@RunWith(RobolectricTestRunner.class)
public class DspResponseEntityTest {

    /** dspId, ad type of the config, the DSP's reply, expected viewType, expected actionType */
    private static final Object[][] REPLIES = {
        {"dsp_23332323", 1, "{'data':[{'adid':'s','adType':1,'creativeType':2,'interactionType':1,"
                + "'imgUrl':['http://h/i.png'],'targetUrl':'http://h/l'}]}", 21, 2},
        {"dsp_21343060", 4, "{'ads':[{'adspace_id':'p','creative':[{'banner_id':7,'interaction_type':'BROWSE',"
                + "'open_type':'INNER','interaction_object':{'url':'http://h/l'},'adm_type':'3',"
                + "'adm':{'native':{'title':{'text':'T'},'logo':'http://h/logo.png'}}}]}]}", 2, 1},
        {"dsp_25919584", 2, "{'ad':[{'posId':'p','act':2,'altype':1,'at':3,'api':['http://h/i.png'],'al':'http://h/d'}]}", 41, 4},
        {"dsp_22450232", 3, "{'list':[{'app_key':'k','app_name':'A','screen1':'http://h/s.png','download_url':'http://h/d'}]}", 61, 3},
        {"dsp_24332988", 1, "{'ext':{'use_clickid':1},'ad':[{'aid':'h','action':0,'mime':'c','src':'<b>ad</b>','url':'http://h/d'}]}", 24, 4},
        {"dsp_27040896", 2, "{'rc':70200,'matype':'html','adtype':'download','html':'<b>ad</b>'}", 44, 3},
        {"dsp_24349527", 1, "{'code':0,'data':{'requestId':'r','adList':[{'id':5,'type':2,'title':'T',"
                + "'image1':'http://h/icon.png','link':'http://h/d'}]}}", 22, 3},
        {"dsp_20685867", 2, "{'rows':[{'id':'q','adtype':2,'cimage':'http://h/c.png','linkurl':'http://h/l'}]}", 41, 2},
    };

    @Test
    public void eachDspReplyBecomesAnAdOfItsViewAndActionType() throws Exception {
        Context context = DspAdManager.getInstance().getContext();
        for (Object[] reply : REPLIES) {
            String dspId = (String) reply[0];
            // The DSP id alone chooses the adapter, and so the reply format its response entity
            // expects.
            BaseResponseEntity response = DspAdManager.getDspManagerObject(dspId).getResponseEntity();
            response.parseJsonObject(new JSONObject((String) reply[2]));
            // The config passes the ad type from the row, so one DSP's parser can give different
            // view types for different ad types.
            List<ZZAdEntity> ads = response.generateZZAdEntityList(context, config(dspId, (Integer) reply[1]));

            // Each message starts with the DSP id, so a failure names the row that broke.
            assertEquals(dspId, 1, ads.size());
            // config() sets the id to "cfg_" plus the DSP id, and the ad must carry it through.
            assertEquals(dspId, "cfg_" + dspId, ads.get(0).getConfigId());
            assertEquals(dspId + " viewType", reply[3], ads.get(0).getViewType());
            assertEquals(dspId + " actionType", reply[4], ads.get(0).getActionType());
        }
    }

    /** A config as DspConfigInfoEntity reads it from the config table. */
    public static DspConfigInfoEntity config(String dspId, int dspType) throws Exception {
        // Config id, priority and configInfo JSON are set on the model as a table row would hold
        // them.
        DspConfigInfoModel model = new DspConfigInfoModel();
        model.setConfigId("cfg_" + dspId);
        model.setPriority(10);
        // The configInfo holds the DSP id, the ad type and an ext object with request and event
        // URLs.
        model.setConfigInfo(new JSONObject().put("dspId", dspId).put("dspType", dspType)
                .put("ext", new JSONObject().put("req_url", "http://h/ad").put("event_url", "http://h/ev")).toString());
        // The converter takes a list of models, so a single-element list goes in and its one
        // entity comes out.
        return DspConfigInfoEntity.convDspConfigInfoModelToEntity(Collections.singletonList(model)).get(0);
    }
}
