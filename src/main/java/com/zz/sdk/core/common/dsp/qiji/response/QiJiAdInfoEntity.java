/*
 * Holds one ad from the DSP reply and builds it from JSON. parseJsonArray walks the reply's array
 * and calls parseJsonObject on each element, keeping only elements that are JSON objects. Each
 * field is read from a short wire key, e.g. "id" for the ad id and "cimage" and "bimage" for the
 * two images, and adtype falls back to -1. QiJiResponseEntity turns these objects into common ad
 * entities, and QiJiManager reads the id and type back when building event parameters.
 */
package com.zz.sdk.core.common.dsp.qiji.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 麒迹Dsp响应广告信息实体对象
 */
public class QiJiAdInfoEntity {

    /** apk的MD5值 **/
    private String mApkMD5;

    /** 点击广告需要打开的链接 **/
    private String mLinkUrl;

    /** 图标链接地址 **/
    private String mIconUrl;

    /** 广告图片 **/
    private String mCImageUrl;

    /** 广告ID **/
    private String mAdId;

    /** apk下载地址 **/
    private String mApkUrl;

    /** 广告图片 **/
    private String mBImageUrl;

    /** apk包名 **/
    private String mApkPackageName;

    /** apk名称 **/
    private String mApkName;

    /** 推广广告文字描述 **/
    private String mMessage;

    /** 广告类型 **/
    private int mAdType;

    public String getApkMD5() {
        return mApkMD5;
    }

    public void setApkMD5(String apkMD5) {
        mApkMD5 = apkMD5;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * Chosen as the ad image by QiJiResponseEntity when the DSP type is 2 or 3.
     */
    public String getCImageUrl() {
        return mCImageUrl;
    }

    public void setCImageUrl(String cImageUrl) {
        mCImageUrl = cImageUrl;
    }

    /**
     * Sent back as advertid in event parameters built by QiJiManager.createEventParame.
     */
    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public String getApkUrl() {
        return mApkUrl;
    }

    public void setApkUrl(String apkUrl) {
        mApkUrl = apkUrl;
    }

    /**
     * Chosen as the ad image by QiJiResponseEntity when the DSP type is 1 or 4.
     */
    public String getBImageUrl() {
        return mBImageUrl;
    }

    public void setBImageUrl(String bImageUrl) {
        mBImageUrl = bImageUrl;
    }

    public String getApkPackageName() {
        return mApkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        mApkPackageName = apkPackageName;
    }

    public String getApkName() {
        return mApkName;
    }

    public void setApkName(String apkName) {
        mApkName = apkName;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Holds -1 when the reply had no usable adtype. QiJiResponseEntity maps that value to action
     * type 0.
     */
    public int getAdType() {
        return mAdType;
    }

    public void setAdType(int adType) {
        mAdType = adType;
    }
    
    /**
     * Returns null, not an empty list, for a null or empty array. A non-empty array whose elements
     * are all non-objects gives an empty list, and [{...},"x",{...}] gives two entries.
     */
    public static List<QiJiAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        
        final List<QiJiAdInfoEntity> adInfoEntityList = new ArrayList<QiJiAdInfoEntity>();
        QiJiAdInfoEntity adInfoEntity = null;
        
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject returns null for elements that are not objects, and parseJsonObject
            // passes that null through, so such elements are dropped.
            adInfoEntity = parseJsonObject(jsonArray.optJSONObject(i));
            if (adInfoEntity != null) {
                adInfoEntityList.add(adInfoEntity);
            }
        }
        
        return adInfoEntityList;
    }
    
    public static QiJiAdInfoEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        
        final QiJiAdInfoEntity adInfoEntity = new QiJiAdInfoEntity();
        adInfoEntity.setApkMD5(JSONUtils.optString(jsonObject, "apkmd5"));
        adInfoEntity.setLinkUrl(JSONUtils.optString(jsonObject, "linkurl"));
        adInfoEntity.setIconUrl(JSONUtils.optString(jsonObject, "iconurl"));
        adInfoEntity.setCImageUrl(JSONUtils.optString(jsonObject, "cimage"));
        adInfoEntity.setAdId(JSONUtils.optString(jsonObject, "id"));
        adInfoEntity.setApkUrl(JSONUtils.optString(jsonObject, "apkurl"));
        adInfoEntity.setBImageUrl(JSONUtils.optString(jsonObject, "bimage"));
        adInfoEntity.setApkPackageName(JSONUtils.optString(jsonObject, "apkpackname"));
        adInfoEntity.setApkName(JSONUtils.optString(jsonObject, "apkname"));
        adInfoEntity.setMessage(JSONUtils.optString(jsonObject, "message"));
        // optInt also converts a numeric string such as "3". A missing key or any non-numeric
        // value gives -1.
        adInfoEntity.setAdType(jsonObject.optInt("adtype", -1));
        
        return adInfoEntity;
    }
}
