/*
 * Provides two static entry points over the DSP config table. parseJsonObjectToDB applies a server
 * response in a fixed order: it stores "configs", then deletes the IDs in "delConfig", then
 * records group membership from "groups". parseDspConfigForSimulation reads comma-separated IDs
 * from data.configids, looks the rows up in the table and converts them to entities. The instance
 * fields and accessors are plain holders that neither static method reads or writes.
 */
package com.zz.sdk.core.common.config.response;

import android.text.TextUtils;

import com.zz.sdk.core.common.database.model.DspConfigInfoModel;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseEntity {

    /**
     * 配置信息集合
     */
    private List<DspConfigInfoEntity> mDspConfigInfoList;

    /**
     * 需要删除的配置ID集合
     */
    private String mDelDspConfigId;

    /**
     * 获取配置信息
     *
     * @return
     */
    public List<DspConfigInfoEntity> getDspConfigInfoList() {
        return mDspConfigInfoList;
    }

    /**
     * 设置配置信息
     *
     * @param dspConfigInfoList
     */
    public void setDspConfigInfoList(List<DspConfigInfoEntity> dspConfigInfoList) {
        this.mDspConfigInfoList = dspConfigInfoList;
    }

    /**
     * 获得需要删除的DSP配置值
     *
     * @return
     */
    public String getDelDspConfigId() {
        return mDelDspConfigId;
    }

    /**
     * 设置需要删除的DSP配置值
     *
     * @param delDspConfigId
     */
    public void setDelDspConfigId(String delDspConfigId) {
        this.mDelDspConfigId = delDspConfigId;
    }

    /**
     * 解析Json Object 存到数据库中
     *
     * @param responseJsonObject
     */
    public static void parseJsonObjectToDB(JSONObject responseJsonObject) {
        // A null response does nothing; each of the three sections is optional and handled
        // independently.
        if (null != responseJsonObject) {
            if (responseJsonObject.has("configs")) {
                JSONArray configInfoArray = responseJsonObject.optJSONArray("configs");
                DspConfigInfoEntity.parseJsonArrayToDB(configInfoArray, 1);
            }

            // delConfig字段存储已经不需要缓存的配置ID，需删除.
            String delConfigId = JSONUtils.optString(responseJsonObject, "delConfig");

            if (!TextUtils.isEmpty(delConfigId)) {
                // Splits on commas without trimming, so "3, 4" passes " 4" to the delete.
                String[] delConfigIdArray = delConfigId.split(",");
                DspConfigInfoTable.getInstance().deleteDspConfigInfo(delConfigIdArray);
            }

            // Group membership is handled last, so it is written after this response's inserts and
            // deletes have been applied.
            if (responseJsonObject.has("groups")) {
                JSONArray adGroupIdArray = responseJsonObject.optJSONArray("groups");
                DspGroupInfoEntity.parseJsonArrayToDB(adGroupIdArray);
            }
        }
    }

    /**
     * DSP二类展示专用方法。获取Dsp配置信息
     *
     * @param responseJsonObject
     * @return
     */
    public static List<DspConfigInfoEntity> parseDspConfigForSimulation(JSONObject responseJsonObject) {
        // Stays null rather than becoming an empty list when "data" or configids is absent, or
        // when no rows match, so callers must null-check the result.
        List<DspConfigInfoEntity> dspConfigInfoEntityList = null;

        if (null != responseJsonObject && responseJsonObject.has("data")) {
            JSONObject dataJsonObj = responseJsonObject.optJSONObject("data");
            String configIds = JSONUtils.optString(dataJsonObj, "configids");

            if (!TextUtils.isEmpty(configIds)) {
                String[] configIdArray = configIds.split(",");
                // The list is checked for null and emptiness after conversion, before the database
                // is queried.
                List<String> configIdList = StringUtils.stringArrayConvertList(configIdArray);

                if (null != configIdList && !configIdList.isEmpty()) {
                    List<DspConfigInfoModel> dspConfigInfoList = DspConfigInfoTable.getInstance().queryDspConfigInfo(configIdList);

                    if (null != dspConfigInfoList && !dspConfigInfoList.isEmpty()) {
                        dspConfigInfoEntityList = DspConfigInfoEntity.convDspConfigInfoModelToEntity(dspConfigInfoList);
                    } else {
                        // Only the case where the lookup found nothing is logged; a missing "data"
                        // or empty configids returns null silently.
                        LogUtils.e("DSP_SIMULATION", "<DSP二类展示>二类展示失败, 通过二类展示Dsp配置Id["+configIds+"], 从数据库中查询Dsp配置信息为空.");
                    }
                }
            }
        }

        return dspConfigInfoEntityList;
    }

}
