/*
 * Holds one ad item from the response parsed by BaiDuResponseEntity and builds it from JSON.
 * parseJsonArray walks a JSON array and passes each element to parseJsonObject, which creates an
 * instance and fills every field through its setters from fixed JSON keys. BaiDuResponseEntity
 * calls parseJsonArray on its "list" array and later reads these getters to build ZZAdEntity
 * objects. Numeric fields fall back to 0 when their key is absent. String fields take whatever
 * JSONUtils.optString returns.
 */
package com.zz.sdk.core.common.dsp.baidu.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaiDuAdInfoEntity {

    /**
     * 广告形式, values: 1-text; 2-banner; 3-fullscreen;
     */
    private int mAdMode;

    /**
     * 应用key
     */
    private String mAppKey;

    /**
     * 应用名称
     */
    private String mAppName;

    /**
     * 应用包名
     */
    private String mAppPackageName;

    /**
     * 应用文件大小
     */
    private long mAppFileSize;

    /**
     * 应用图标
     */
    private String mAppIcon;

    /**
     * 应用小图标
     */
    private String mIconSmall;

    /**
     * banner广告位广告小图片素材地址
     */
    private String mBannerPic;

    /**
     * banner广告位广告大图片素材地址
     */
    private String mBannerBigPic;

    /**
     * 重定向地址列表(开发者后台配置的点击监测)
     */
    private String mDownloadUrl;

    /**
     * 应用大分类名称
     */
    private String mCategory;

    /**
     * Filled from the key real_dowload_url; BaiDuResponseEntity copies it unchanged into the ad's
     * detail URL, while mDownloadUrl is instead extended into event links.
     */
    private String mRealDownloadUrl;

    /**
     * 应用下载次数
     */
    private long mDownNum;

    /**
     * deeplink地址
     */
    private String mOpenUrl;

    /**
     * 平台参数: 1-ios; 2-android;
     */
    private String mPlatform;

    /**
     * 应用描叙
     */
    private String mComment;

    /**
     * 应用版本
     */
    private int mVersionCode;

    /**
     * 是否为解锁大师，values：0-否；1-是
     */
    private int mPackageType;

    /**
     * 全屏广告位素材图片地址
     */
    private String mScreenPic;

    /**
     * 全屏广告位广告大图片素材地址(当全屏广告位配置为兼容两种屏幕大小时, 优先加载该素材, 推荐使用)
     */
    private String mScreenBigPic;

    /**
     * 星级
     */
    private String mStarLevel;

    /**
     * 个性化骨架
     */
    private String mTrans;

    /**
     * 应用版本名称
     */
    private String mVersionName;

    /**
     * 应用价格(分)
     */
    private int mPrice;

    public int getAdMode() {
        return mAdMode;
    }

    public void setAdMode(int mAdMode) {
        this.mAdMode = mAdMode;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String mAppKey) {
        this.mAppKey = mAppKey;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String mAppPackageName) {
        this.mAppPackageName = mAppPackageName;
    }

    public long getAppFileSize() {
        return mAppFileSize;
    }

    public void setAppFileSize(long mAppFileSize) {
        this.mAppFileSize = mAppFileSize;
    }

    /**
     * BaiDuResponseEntity uses this icon when it is non-empty and falls back to getIconSmall
     * otherwise.
     */
    public String getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(String mAppIcon) {
        this.mAppIcon = mAppIcon;
    }

    public String getIconSmall() {
        return mIconSmall;
    }

    public void setIconSmall(String mIconSmall) {
        this.mIconSmall = mIconSmall;
    }

    public String getBannerPic() {
        return mBannerPic;
    }

    public void setBannerPic(String mBannerPic) {
        this.mBannerPic = mBannerPic;
    }

    /**
     * When the DSP type is 1, this picture is preferred over getBannerPic whenever it is
     * non-empty, and that choice also decides the width and height given to the ad.
     */
    public String getBannerBigPic() {
        return mBannerBigPic;
    }

    public void setBannerBigPic(String mBannerBigPic) {
        this.mBannerBigPic = mBannerBigPic;
    }

    /**
     * BaiDuResponseEntity uses this as the base URL for the download, download-success and
     * install-success event links; when it is null or empty, none of those links are built.
     */
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public String getRealDownloadUrl() {
        return mRealDownloadUrl;
    }

    public void setRealDownloadUrl(String mRealDownloadUrl) {
        this.mRealDownloadUrl = mRealDownloadUrl;
    }

    public long getDownNum() {
        return mDownNum;
    }

    public void setDownNum(long mDownNum) {
        this.mDownNum = mDownNum;
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    public void setOpenUrl(String mOpenUrl) {
        this.mOpenUrl = mOpenUrl;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public int getPackageType() {
        return mPackageType;
    }

    /**
     * This is the setter that parseJsonObject uses for the package_type key.
     */
    public void setmPackageType(int mPackageType) {
        this.mPackageType = mPackageType;
    }

    public String getScreenPic() {
        return mScreenPic;
    }

    public void setScreenPic(String mScreenPic) {
        this.mScreenPic = mScreenPic;
    }

    /**
     * For any DSP type other than 1, this picture is preferred over getScreenPic whenever it is
     * non-empty, and that choice also decides the ad's width and height.
     */
    public String getScreenBigPic() {
        return mScreenBigPic;
    }

    public void setScreenBigPic(String mScreenBigPic) {
        this.mScreenBigPic = mScreenBigPic;
    }

    public String getStarLevel() {
        return mStarLevel;
    }

    public void setStarLevel(String mStarLevel) {
        this.mStarLevel = mStarLevel;
    }

    public String getTrans() {
        return mTrans;
    }

    public void setTrans(String mTrans) {
        this.mTrans = mTrans;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int mPrice) {
        this.mPrice = mPrice;
    }

    /**
     * Returns null rather than an empty list when the array is null or has no elements, so callers
     * must null-check. Otherwise the returned list can be shorter than the array, or even empty.
     * optJSONObject yields null for an element that is not a JSON object, parseJsonObject returns
     * null for that, and the element is skipped. Example: [{...}, 5, {...}] gives a list of two
     * entries.
     */
    public static List<BaiDuAdInfoEntity> parseJsonArray(JSONArray jsonArray){
        List<BaiDuAdInfoEntity> baiDuAdInfos = null;
        if(null != jsonArray && jsonArray.length() > 0){
            baiDuAdInfos = new ArrayList<>();
            for(int index = 0; index < jsonArray.length(); index ++){
                BaiDuAdInfoEntity baiDuAdInfoEntity = parseJsonObject(jsonArray.optJSONObject(index));
                if(null != baiDuAdInfoEntity){
                    baiDuAdInfos.add(baiDuAdInfoEntity);
                }
            }
        }
        return baiDuAdInfos;
    }

    /**
     * Returns null only for a null input. Any non-null object, even {}, yields an instance whose
     * int and long fields are 0 where keys are missing, and whose strings come from
     * JSONUtils.optString.
     */
    public static BaiDuAdInfoEntity parseJsonObject(JSONObject jsonObject){
        BaiDuAdInfoEntity baiDuAdInfoEntity = null;
        if(null != jsonObject){
            baiDuAdInfoEntity = new BaiDuAdInfoEntity();
            // optInt returns the fallback 0 when the key is missing or its value cannot be coerced
            // to a number; a numeric string such as "2" is coerced to 2.
            baiDuAdInfoEntity.setAdMode(jsonObject.optInt("ad_mode", 0));
            baiDuAdInfoEntity.setAppKey(JSONUtils.optString(jsonObject, "app_key"));
            baiDuAdInfoEntity.setAppName(JSONUtils.optString(jsonObject, "app_name"));
            baiDuAdInfoEntity.setAppPackageName(JSONUtils.optString(jsonObject, "app_package"));
            baiDuAdInfoEntity.setAppFileSize(jsonObject.optLong("app_file_size", 0));
            baiDuAdInfoEntity.setAppIcon(JSONUtils.optString(jsonObject, "app_icon"));
            baiDuAdInfoEntity.setIconSmall(JSONUtils.optString(jsonObject, "icon_small"));
            // The JSON keys differ from the field names: banner holds the small banner picture and
            // banner1 the large one. screen1 and screen2 below follow the same small-then-large
            // order.
            baiDuAdInfoEntity.setBannerPic(JSONUtils.optString(jsonObject, "banner"));
            baiDuAdInfoEntity.setBannerBigPic(JSONUtils.optString(jsonObject, "banner1"));
            baiDuAdInfoEntity.setDownloadUrl(JSONUtils.optString(jsonObject, "download_url"));
            baiDuAdInfoEntity.setCategory(JSONUtils.optString(jsonObject, "category"));
            baiDuAdInfoEntity.setRealDownloadUrl(JSONUtils.optString(jsonObject, "real_dowload_url"));
            // downnum is read with optInt, default 0, and then widened to long by setDownNum.
            baiDuAdInfoEntity.setDownNum(jsonObject.optInt("downnum", 0));
            baiDuAdInfoEntity.setOpenUrl(JSONUtils.optString(jsonObject, "open_url"));
            baiDuAdInfoEntity.setPlatform(JSONUtils.optString(jsonObject, "platform"));
            baiDuAdInfoEntity.setComment(JSONUtils.optString(jsonObject, "comment"));
            baiDuAdInfoEntity.setVersionCode(jsonObject.optInt("version_code", 0));
            // package_type defaults to 0 when absent.
            baiDuAdInfoEntity.setmPackageType(jsonObject.optInt("package_type", 0));
            baiDuAdInfoEntity.setScreenPic(JSONUtils.optString(jsonObject, "screen1"));
            baiDuAdInfoEntity.setScreenBigPic(JSONUtils.optString(jsonObject, "screen2"));
            baiDuAdInfoEntity.setStarLevel(JSONUtils.optString(jsonObject, "starlevel"));
            baiDuAdInfoEntity.setTrans(JSONUtils.optString(jsonObject, "trans"));
            baiDuAdInfoEntity.setVersionName(JSONUtils.optString(jsonObject, "version_name"));
            baiDuAdInfoEntity.setPrice(jsonObject.optInt("price", 0));
        }
        return baiDuAdInfoEntity;
    }
}
