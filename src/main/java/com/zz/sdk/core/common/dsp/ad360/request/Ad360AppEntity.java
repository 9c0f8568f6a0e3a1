/*
 * Carries the app name, package name and version for a 360 ad request and converts them to a JSON
 * object, or a list of them to a JSON array. The null handling matches the other request entities.
 */
package com.zz.sdk.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 360sdk广告请求应用配置实体类
 * 
 */
public class Ad360AppEntity {

    private String mAppName;//应用名称 
    private String mPackageName;//应用包名 
    private String mAppVersion;//应用版本号 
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
    public String getAppVersion() {
        return mAppVersion;
    }
    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }
    
    /**
     * Yields null for a null or empty list and skips null elements, so a list of two apps with one
     * null gives a one-element array.
     */
    public static JSONArray generateJsonArray(List<Ad360AppEntity> appEntityList) {
        JSONArray jsonArray = null;
        if (appEntityList != null && !appEntityList.isEmpty()) {
            jsonArray = new JSONArray();
            JSONObject obj = null;
            for (Ad360AppEntity appEntity : appEntityList) {
                obj = generateJsonObject(appEntity);
                if (obj != null) {
                    jsonArray.put(obj);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Returns null for a null entity. Otherwise an object is always returned, but a null name,
     * package or version leaves that key out, because org.json removes the key when it is put with
     * a null value.
     */
    public static JSONObject generateJsonObject(Ad360AppEntity appEntity) {
        JSONObject jsonObject = null;
        if (appEntity == null) {
            return jsonObject; 
        }
        jsonObject = new JSONObject();
        try {
            jsonObject.put("app_name", appEntity.getAppName()); //应用名称
            jsonObject.put("package_name", appEntity.getPackageName()); //应用包名 
            jsonObject.put("app_version", appEntity.getAppVersion()); //应用版本号 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
}
