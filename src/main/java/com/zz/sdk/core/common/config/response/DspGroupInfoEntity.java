/*
 * Inverts the server's group list, where each group names its configs, into a map from config ID
 * to the pipe-wrapped IDs of every group that lists it. The method then hands the whole map to
 * DspConfigInfoTable.updateAdGroupIdInfo in a single call. Any Throwable from parsing or from the
 * table update is logged and swallowed. The two fields and their accessors are plain holders that
 * the static method does not use.
 */
package com.zz.sdk.core.common.config.response;

import android.text.TextUtils;

import com.zz.sdk.core.common.database.table.DspConfigInfoTable;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DspGroupInfoEntity {

    private long mAdGroupId;

    private String mConfigIds;

    public long getAdGroupId() {
        return mAdGroupId;
    }

    public void setAdGroupId(long adGroupId) {
        this.mAdGroupId = adGroupId;
    }

    public String getConfigIds() {
        return mConfigIds;
    }

    public void setConfigIds(String configIds) {
        this.mConfigIds = configIds;
    }

    /**
     * 处理组信息, 把每个配置ID所属的组ID以"|"分隔拼接后更新到数据库
     */
    public static void parseJsonArrayToDB(JSONArray groupsJsonArray) {
        // A null or empty array returns immediately without touching the database.
        if (null != groupsJsonArray && groupsJsonArray.length() > 0) {
            try {
                JSONObject adGroupIdJsonObj;
                Map<String, String> dspGroupInfoMap = new HashMap<String, String>();

                for (int i = 0; i < groupsJsonArray.length(); i++) {
                    adGroupIdJsonObj = groupsJsonArray.optJSONObject(i);

                    if (null == adGroupIdJsonObj) {
                        continue;
                    }

                    String configIds = adGroupIdJsonObj.optString("configIds", "");

                    String[] configIdArray = null;

                    if (!TextUtils.isEmpty(configIds)) {
                        configIdArray = configIds.split(",");
                    }

                    // Groups that have no configIds are skipped entirely.
                    if (null == configIdArray || configIdArray.length <= 0) {
                        continue;
                    }

                    // A missing adGroupId becomes 0, and 0 is then recorded like any other group
                    // ID.
                    long groupId = adGroupIdJsonObj.optLong("adGroupId", 0l);

                    // IDs are split on "," without trimming, so "a, b" yields the keys "a" and "
                    // b".
                    for (String configId : configIdArray) {
                        if (TextUtils.isEmpty(configId)) {
                            continue;
                        }

                        String tempValue = null;

                        if (dspGroupInfoMap.containsKey(configId)) {
                            tempValue = dspGroupInfoMap.get(configId);
                        }

                        // Starts each new entry with a leading pipe. For example, the groups
                        // {adGroupId:5, configIds:"a,b"} and {adGroupId:9, configIds:"a"} give
                        // a→"|5|9|" and b→"|5|". A group that lists the same config twice appears
                        // twice in that config's entry.
                        if (TextUtils.isEmpty(tempValue)) {
                            tempValue = "|";
                        }

                        String value = tempValue + groupId + "|";
                        dspGroupInfoMap.put(configId, value);
                    }
                }

                LogUtils.d("DSP_CONFIG", "<DSP配置>DSP组对于配置信息Id::->" + groupsJsonArray);
                // Runs even if every group was skipped, in which case the map passed in is empty.
                DspConfigInfoTable.getInstance().updateAdGroupIdInfo(dspGroupInfoMap);
            } catch(Throwable e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

}
