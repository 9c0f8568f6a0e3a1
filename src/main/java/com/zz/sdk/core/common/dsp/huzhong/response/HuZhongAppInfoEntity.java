/*
 * Holds an ad's app details (icon URL, name and package name) and builds them from the ad's "app"
 * JSON object.
 */
package com.zz.sdk.core.common.dsp.huzhong.response;

import com.zz.sdk.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * <p>功能描述:<媒体DSP拉取>的互众广告拉取的应用信息体类.</p>
 */
public class HuZhongAppInfoEntity {

    /** 应用的Icon地址 */
    private String mIconUrl;
    /**应用名称*/
    private String mAppName;
    /**应用的包名*/
    private String mPackageName;

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Returns null for a null object, and that null is then stored as the ad's app info. Otherwise
     * each field is read by its key through JSONUtils.optString.
     */
    public static HuZhongAppInfoEntity parseJsonObject(JSONObject jsonObj){
        HuZhongAppInfoEntity rsEntity = null;
        if(null != jsonObj) {
            rsEntity = new HuZhongAppInfoEntity();
            rsEntity.setIconUrl(JSONUtils.optString(jsonObj, "icon_url"));
            rsEntity.setAppName(JSONUtils.optString(jsonObj, "name"));
            rsEntity.setPackageName(JSONUtils.optString(jsonObj, "package_name"));
        }
        return rsEntity;
    }
}
