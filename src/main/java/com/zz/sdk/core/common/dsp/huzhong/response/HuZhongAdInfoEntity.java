/*
 * Holds one ad from this DSP's response and parses it from JSON. parseJsonArray maps each element
 * through parseJsonObject. That method copies the plain fields and passes each tracking-URL array
 * through StatisticsUtils.createEventUrlForGet; for "imp", it first converts the object into a map
 * keyed by Long. A list or map field is set only when its key is present, so an absent key leaves
 * it null. The isSecondReq flag given to the parser is stored on every entity. The static mime
 * checks recognise the material types listed in the manager's "mimes" request parameter.
 */
package com.zz.sdk.core.common.dsp.huzhong.response;

import android.text.TextUtils;

import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>功能描述:<媒体DSP拉取>的互众广告拉取的广告返回信息体类.</p>
 */
public class HuZhongAdInfoEntity {

    /**
     * The value parsed from "action" is stored as given, or as -1 when the key is missing, so it
     * may match neither constant.
     */
    protected static final int ACTION_TYPE_DOWNLOAD = 0; //广告点击下载类型
    protected static final int ACTION_TYPE_BROWSE_INNER = 1; //广告点击使用内部浏览器打开网页类型

    /** 广告点击类型, 0:点击下载, 1:点击内部浏览器 */
    private int mActionType;
    /**广告ID*/
    private String mAdId;
    /**应用信息*/
    private HuZhongAppInfoEntity mAppInfo;
    /**简短的说明*/
    private String mDesc;
    /**宽度*/
    private int mWidth;
    /**高度*/
    private int mHeight;
    /**素材类型*/
    private String mMime;
    /**分配的广告位*/
    private String mAdSlotId;
    /**素材地址*/
    private String mSrc;
    /**第三方监测地址*/
    private List<String> mExtUrlList;
    /** 广告的标题 */
    private String mTitle;
    /** 详情页面 */
    private String mDetailUrl;
    /** 一键转化落地页 */
    private String mDeepLinkUrl;
    /** 一键转化落地页上报地址 */
    private List<String> mClickDeepLinkUrlList;
    /** 图片宣传时上报地址*/
    private Map<Long, List<String>> mShowUrlMap;
    /**图片宣传点击时上报地址*/
    private List<String> mClickUrlList;
    /** 下载开始时上报地址*/
    private List<String> mDownStartUrlList;
    /** 下载完成时上报地址*/
    private List<String> mDownSuccUrlList;
    /** 安装开始时上报地址*/
    private List<String> mInstallStartUrlList;
    /** 安装完成时上报地址*/
    private List<String> mInstallSuccUrlList;
    /** 是否是二次请求 */
    private boolean mIsSecondReq;

    /**
     * Returns -1 when the response had no "action" key.
     */
    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int actionType) {
        mActionType = actionType;
    }

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public HuZhongAppInfoEntity getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(HuZhongAppInfoEntity appInfo) {
        mAppInfo = appInfo;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mime) {
        mMime = mime;
    }

    public String getAdSlotId() {
        return mAdSlotId;
    }

    public void setAdSlotId(String adSlotId) {
        mAdSlotId = adSlotId;
    }

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String src) {
        mSrc = src;
    }

    public List<String> getExtUrlList() {
        return mExtUrlList;
    }

    public void setExtUrlList(List<String> extUrlList) {
        mExtUrlList = extUrlList;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        mDetailUrl = detailUrl;
    }

    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        mDeepLinkUrl = deepLinkUrl;
    }

    public List<String> getClickDeepLinkUrlList() {
        return mClickDeepLinkUrlList;
    }

    public void setClickDeepLinkUrlList(List<String> clickDeepLinkUrlList) {
        mClickDeepLinkUrlList = clickDeepLinkUrlList;
    }

    public Map<Long, List<String>> getShowUrlMap() {
        return mShowUrlMap;
    }

    public void setShowUrlMap(Map<Long, List<String>> showUrlMap) {
        mShowUrlMap = showUrlMap;
    }

    public List<String> getClickUrlList() {
        return mClickUrlList;
    }

    public void setClickUrlList(List<String> clickUrlList) {
        mClickUrlList = clickUrlList;
    }

    public List<String> getDownStartUrlList() {
        return mDownStartUrlList;
    }

    public void setDownStartUrlList(List<String> downStartUrlList) {
        mDownStartUrlList = downStartUrlList;
    }

    public List<String> getDownSuccUrlList() {
        return mDownSuccUrlList;
    }

    public void setDownSuccUrlList(List<String> downSuccUrlList) {
        mDownSuccUrlList = downSuccUrlList;
    }

    public List<String> getInstallStartUrlList() {
        return mInstallStartUrlList;
    }

    public void setInstallStartUrlList(List<String> installStartUrlList) {
        mInstallStartUrlList = installStartUrlList;
    }

    public List<String> getInstallSuccUrlList() {
        return mInstallSuccUrlList;
    }

    public void setInstallSuccUrlList(List<String> installSuccUrlList) {
        mInstallSuccUrlList = installSuccUrlList;
    }

    public boolean isSecondReq() {
        return mIsSecondReq;
    }

    public void setIsSecondReq(boolean isSecondReq) {
        mIsSecondReq = isSecondReq;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Elements that are not JSON
     * objects are skipped, so [obj, 5, obj] yields two entities.
     */
    public static List<HuZhongAdInfoEntity> parseJsonArray(JSONArray jsonArr, boolean isSecondReq){
        List<HuZhongAdInfoEntity> rsList = null;
        if(null != jsonArr && 0 < jsonArr.length()){
            rsList = new ArrayList<HuZhongAdInfoEntity>();
            for(int i = 0; i < jsonArr.length(); i++){
                HuZhongAdInfoEntity entity = parseJsonObject(jsonArr.optJSONObject(i), isSecondReq);
                if(null != entity){
                    rsList.add(entity);
                }
            }
        }
        return rsList;
    }

    /**
     * Returns null only for a null object. A missing "action" gives -1, and a missing width or
     * height gives 0.
     */
    public static HuZhongAdInfoEntity parseJsonObject(JSONObject jsonObj, boolean isSecondReq){
        HuZhongAdInfoEntity rsEntity = null;
        if(null != jsonObj){
            rsEntity = new HuZhongAdInfoEntity();
            rsEntity.setActionType(jsonObj.optInt("action", -1));
            rsEntity.setAdId(JSONUtils.optString(jsonObj, "aid"));
            // If "app" is present but is not an object, optJSONObject gives null and the app info
            // stays null.
            if(jsonObj.has("app")) {
                rsEntity.setAppInfo(HuZhongAppInfoEntity.parseJsonObject(jsonObj.optJSONObject("app")));
            }
            rsEntity.setDesc(JSONUtils.optString(jsonObj, "desc"));
            rsEntity.setWidth(jsonObj.optInt("width", 0));
            rsEntity.setHeight(jsonObj.optInt("height", 0));
            rsEntity.setMime(JSONUtils.optString(jsonObj, "mime"));
            rsEntity.setAdSlotId(JSONUtils.optString(jsonObj, "sid"));
            rsEntity.setSrc(JSONUtils.optString(jsonObj, "src"));
            // Third-party monitoring URLs are stored as listed, while each tracking list below is
            // also passed through createEventUrlForGet.
            if(jsonObj.has("ext_urls")) {
                rsEntity.setExtUrlList(StringUtils.jsonArrayConvertList(jsonObj.optJSONArray("ext_urls")));
            }
            rsEntity.setTitle(JSONUtils.optString(jsonObj, "title"));
            rsEntity.setDetailUrl(JSONUtils.optString(jsonObj, "url"));
            rsEntity.setDeepLinkUrl(JSONUtils.optString(jsonObj, "dp_url"));
            if(jsonObj.has("dp_clk")) {
                rsEntity.setClickDeepLinkUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObj.optJSONArray("dp_clk"))));
            }
            if(jsonObj.has("imp")) {
                // Impressions come as a JSON object and are converted to a map keyed by Long,
                // unlike the other tracking fields, which are arrays.
                rsEntity.setShowUrlMap(StatisticsUtils.createEventUrlForGet(StringUtils.jsonObjectConvertMap(jsonObj.optJSONObject("imp"))));
            }
            if(jsonObj.has("clk")) {
                rsEntity.setClickUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObj.optJSONArray("clk"))));
            }
            if(jsonObj.has("download_urls")){
                rsEntity.setDownStartUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObj.optJSONArray("download_urls"))));
            }
            if(jsonObj.has("downloaded_urls")){
                rsEntity.setDownSuccUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObj.optJSONArray("downloaded_urls"))));
            }
            if(jsonObj.has("install_urls")){
                rsEntity.setInstallStartUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObj.optJSONArray("install_urls"))));
            }
            if(jsonObj.has("installed_urls")){
                rsEntity.setInstallSuccUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObj.optJSONArray("installed_urls"))));
            }
            // The flag comes from the caller, not from the JSON, so every entity parsed in one
            // call shares it.
            rsEntity.setIsSecondReq(isSecondReq);
        }
        return rsEntity;
    }

    /**
     * Matching is exact and case-sensitive, so "PNG" returns false.
     */
    public static boolean isImage(String mime){
        return !TextUtils.isEmpty(mime) && ("png".equals(mime) || "gif".equals(mime) || "jpg".equals(mime) || "webp".equals(mime));
    }

    public static boolean isIcon(String mime){
        return !TextUtils.isEmpty(mime) && "icon".equals(mime);
    }

    public static boolean isTxt(String mime){
        return !TextUtils.isEmpty(mime) && "txt".equals(mime);
    }

    /**
     * Only the exact value "c" returns true.
     */
    public static boolean isHtml(String mime){
        return !TextUtils.isEmpty(mime) && "c".equals(mime);
    }
}
