/*
 * Holds device, app and channel identifiers plus the locally cached DSP configurations. These are
 * filled through the setters and turned into the request JSON by generateJsonObject. Each cached
 * DspConfigInfoModel contributes only its config ID and version to that JSON.
 */
package com.zz.sdk.core.common.config.request;

import com.zz.sdk.core.common.database.model.DspConfigInfoModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DSP配置信息请求实体: 设备与应用标识, 以及本地已缓存的配置(ID与版本号).
 */
public class RequestEntity {

    /**
     * mId
     */
    private String mMId;
    /**
     * AppId --- 媒体/SDK ID
     */
    private String mAppId;
    /**
     * 渠道ID
     */
    private String mChannelId;
    /**
     * 子渠道ID
     */
    private String mSubChannelId;
    /**
     * IMEI: 手机唯一标识符
     */
    private String mImei;
    /**
     * IMSI: SIM卡唯一标识符
     */
    private String mImsi;
    /**
     * AndroidId
     */
    private String mAndroidId;
    /**
     * 协议版本号
     */
    private String mVersion;
    /**
     * 本地已缓存的DSP配置信息
     */
    private List<DspConfigInfoModel> mDspConfigInfoList;

    public void setMId(String mId) {
        mMId = mId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setSubChannelId(String subChannelId) {
        mSubChannelId = subChannelId;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public void setImsi(String imsi) {
        mImsi = imsi;
    }

    public void setAndroidId(String androidId) {
        mAndroidId = androidId;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * The list is kept by reference, not copied, so changes made to it before generateJsonObject
     * runs show up in the output.
     */
    public void setDspConfigInfoList(List<DspConfigInfoModel> dspConfigInfoList) {
        mDspConfigInfoList = dspConfigInfoList;
    }

    /**
     * 生成请求Json, 实体为空时返回null. 已缓存配置以[{"configId","configVersion"}]放在"configs"中.
     */
    public static JSONObject generateJsonObject(RequestEntity entity) {
        // A null entity yields null rather than an empty object, so the caller has to check before
        // sending.
        if (entity == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so any identifier that was never
            // set is left out of the JSON instead of appearing as null.
            jsonObject.put("mid", entity.mMId);
            jsonObject.put("appid", entity.mAppId);
            jsonObject.put("channelId", entity.mChannelId);
            jsonObject.put("subChannelId", entity.mSubChannelId);
            jsonObject.put("imei", entity.mImei);
            jsonObject.put("imsi", entity.mImsi);
            jsonObject.put("androidId", entity.mAndroidId);
            jsonObject.put("version", entity.mVersion);

            // A null list leaves out "configs" entirely, while an empty list still writes
            // "configs": [].
            if (entity.mDspConfigInfoList != null) {
                JSONArray configArray = new JSONArray();
                for (DspConfigInfoModel model : entity.mDspConfigInfoList) {
                    JSONObject configObj = new JSONObject();
                    // Only ID and version are sent per cached config; the rest of the model stays
                    // local.
                    configObj.put("configId", model.getConfigId());
                    configObj.put("configVersion", model.getConfigVersion());
                    configArray.put(configObj);
                }
                jsonObject.put("configs", configArray);
            }
        } catch (Exception e) {
            // An error from put is only printed, and the object filled so far is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
