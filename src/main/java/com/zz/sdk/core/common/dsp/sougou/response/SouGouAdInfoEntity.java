/*
 * Holds one ad from this DSP's reply and builds it from JSON. parseJsonArray walks an array, hands
 * each element to parseJsonObject and skips entries that are not objects. parseJsonObject copies
 * each field with a default for missing values. It then uses the ad type to decide whether image1
 * is the promoted app's icon, or whether the ad image is the first non-empty of image1, image2 and
 * image3. The protected type constants are shared with SouGouResponseEntity, which maps them to
 * SDK action types.
 */
package com.zz.sdk.core.common.dsp.sougou.response;

import android.text.TextUtils;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain mutable holder; instances are normally built only through parseJsonObject, which fills
 * every field.
 */
public class SouGouAdInfoEntity {
    /**
     * 非游戏应用
     */
    protected static final int AD_TYPE_NON_GAMES = 0;
    /**
     * 浏览器应用
     */
    protected static final int AD_TYPE_BROWER = 1;
    /**
     * 游戏应用
     */
    protected static final int AD_TYPE_GAMES = 2;

    /**
     * 广告ID
     */
    private long mAdId;
    /**
     * 广告标题
     */
    private String mTitle;
    /**
     * 广告摘要
     */
    private String mSummary;
    /**
     * 广告落地页URL
     */
    private String mLinkUrl;
    /**
     * 监测地址
     */
    private String mTrackUrl;
    /**
     * 包名
     */
    private String mPackageName;
    /**
     * apk的md5
     */
    private String mApkMD5;
    /**
     * app版本
     */
    private String mAppVersion;
    /**
     * 应用类型：0非游戏应用 1 浏览器应用 2 游戏应用
     */
    private int mAdType;
    /**
     * 推广应用图标
     */
    private String mIconUrl;
    /**
     * 广告图片url
     */
    private String mImageUrl;
    /**
     * 广告物料样式标准ID
     */
    private int mStandardId;
    /**
     * 广告位置ID
     */
    private int mPosId;

    public long getAdId() {
        return mAdId;
    }

    public void setAdId(long adId) {
        mAdId = adId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    public String getTrackUrl() {
        return mTrackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        mTrackUrl = trackUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getApkMD5() {
        return mApkMD5;
    }

    public void setApkMD5(String apkMD5) {
        mApkMD5 = apkMD5;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    /**
     * Returns -1 when the reply had no type, which matches none of the type constants.
     */
    public int getAdType() {
        return mAdType;
    }

    public void setAdType(int adType) {
        mAdType = adType;
    }

    /**
     * Filled only for ad types 0 and 2; null for every other type.
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * Filled only when the ad type is neither 0 nor 2, so app ads leave this null.
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public int getStandardId() {
        return mStandardId;
    }

    public void setStandardId(int standardId) {
        mStandardId = standardId;
    }

    public int getPosId() {
        return mPosId;
    }

    public void setPosId(int posId) {
        mPosId = posId;
    }

    /**
     * 解析jsonArray
     */
    public static List<SouGouAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
        // Returns null, not an empty list, when the array is null or empty. A non-empty array
        // whose elements are all non-objects yields an empty list instead.
        List<SouGouAdInfoEntity> adInfoEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            adInfoEntityList = new ArrayList<SouGouAdInfoEntity>();
            for (int index = 0; index < jsonArray.length(); index++) {
                SouGouAdInfoEntity adInfoEntity =
                        parseJsonObject(jsonArray.optJSONObject(index));
                // optJSONObject gives null for an element that is not an object, parseJsonObject
                // turns that into null, and the element is dropped here, so list order follows
                // only the valid entries.
                if (adInfoEntity != null) {
                    adInfoEntityList.add(adInfoEntity);
                }
            }
        }
        return adInfoEntityList;
    }

    /**
     * 解析jsonObject
     */
    public static SouGouAdInfoEntity parseJsonObject(JSONObject jsonObject) {
        // Null input returns null. Any non-null object yields an entity even when every key is
        // missing, with each field at its default.
        SouGouAdInfoEntity adInfoEntity = null;
        if (jsonObject != null) {
            adInfoEntity = new SouGouAdInfoEntity();
            // A missing or non-numeric id becomes 0, so a 0 id may mean the server sent none.
            adInfoEntity.setAdId(jsonObject.optLong("id", 0));
            adInfoEntity.setTitle(JSONUtils.optString(jsonObject, "title"));
            adInfoEntity.setSummary(JSONUtils.optString(jsonObject, "summary"));
            adInfoEntity.setLinkUrl(JSONUtils.optString(jsonObject, "link"));
            adInfoEntity.setTrackUrl(JSONUtils.optString(jsonObject, "trackUrl"));
            adInfoEntity.setPackageName(JSONUtils.optString(jsonObject, "packageName"));
            adInfoEntity.setApkMD5(JSONUtils.optString(jsonObject, "md5"));
            adInfoEntity.setAppVersion(JSONUtils.optString(jsonObject, "version"));
            // Defaults to -1 when absent. -1 matches neither branch's app types, so such ads take
            // the image path below.
            adInfoEntity.setAdType(jsonObject.optInt("type", -1));
            // Types 0 and 2 treat image1 as the app icon and leave imageUrl null. Type 1 and any
            // unknown type use the image chain instead. For example, type 1 with image1 empty and
            // image2 "b.png" ends with imageUrl "b.png".
            if (adInfoEntity.getAdType() == AD_TYPE_NON_GAMES ||
                    adInfoEntity.getAdType() == AD_TYPE_GAMES) {
                // 推广应用图标
                adInfoEntity.setIconUrl(JSONUtils.optString(jsonObject, "image1"));
            } else {
                adInfoEntity.setImageUrl(JSONUtils.optString(jsonObject, "image1"));
                // TextUtils.isEmpty treats null and "" alike, so the fallback moves on whether a
                // key is absent or blank.
                if (TextUtils.isEmpty(adInfoEntity.getImageUrl())) {
                    adInfoEntity.setImageUrl(JSONUtils.optString(jsonObject, "image2"));
                }
                if (TextUtils.isEmpty(adInfoEntity.getImageUrl())) {
                    adInfoEntity.setImageUrl(JSONUtils.optString(jsonObject, "image3"));
                }
            }
            // Both default to -1 when absent, keeping a missing value distinct from a real 0.
            adInfoEntity.setStandardId(jsonObject.optInt("standardId", -1));
            adInfoEntity.setPosId(jsonObject.optInt("posId", -1));
        }
        return adInfoEntity;
    }
}
