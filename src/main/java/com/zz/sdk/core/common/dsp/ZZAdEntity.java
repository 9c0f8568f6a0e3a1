/*
 * Holds one ad in a single form built from any DSP response. Setters fill it, the viewType and
 * actionType helpers decide how it is shown and whether it can be used, and BaseAdManager reads
 * its links and macro values. There are two JSON forms: generateJsonObjectToDB writes the ad
 * identity and event links in a stable order, and parseJsonObjectForDB reads that form back.
 * generateJsonObject adds display fields on top of the stored form and also backs toString. Event
 * time, click coordinates, zoom scales and the stop flag are runtime state that neither JSON form
 * carries.
 */
package com.zz.sdk.core.common.dsp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.framework.utils.AppUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 描述：SDK统一的广告实体, 由各DSP响应转换而来, 用于展示、点击、统计与下载.<br>
 * 展示样式(viewType): 1~4 原生, 21~24 横幅, 41~44 插屏, 61~64 开屏;
 * 个位 1图片、2图文、3文字、4Html. 原生广告由横幅视图展示.
 */
public class ZZAdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 所属DSP配置信息(取自DspConfigInfoEntity) */
    private String mDspId;
    private String mConfigId;
    private int mDspType;
    private String mAppId;

    /** 广告信息 */
    private String mAdId;
    private String mSubDspId;
    private String mSubDspAppId;
    /** ADX下游DSP标识(dspCode) */
    private String mAdxDspId;
    /** ADX下游DSP包名, 用于替换WebView请求头中的应用包名 */
    private String mAdxDspPkgName;
    /**
     * When true and mAdxDspPkgName is not empty, getWebViewReqHeaderMap returns an
     * X-Requested-With header.
     */
    private boolean mReplaceWebViewPkgName;
    private int mGroupType;
    private long mGroupId;
    private String mTitle;
    private String mDesc;
    private String mImgUrl;
    private String mIconUrl;
    private String mHtml;
    private int mWidth;
    private int mHeight;
    /**
     * Two-digit style code; because the family bases 0, 20, 40 and 60 are multiples of 20,
     * viewType % 20 gives the content digit 1 to 4.
     */
    private int mViewType;
    /** 操作按钮文字(DSP下发) */
    private String mClickText;
    private String mPackageName;
    /**
     * 0 or below means any installed version counts in isInstalled.
     */
    private int mVersionCode;

    /** 打开动作类型 0：无，1：WebView打开，2：浏览器打开，3：下载安装，4：二次请求 */
    private int mActionType;
    private String mDetailUrl;
    private String mDeepLink;
    private String mDownloadUrl;
    /** 二次请求返回的点击ID */
    private String mDownClickId;

    /** 事件监控链接 */
    private Map<Long, List<String>> mEventShowUrlMap;
    private List<String> mEventClickUrlList;
    private List<String> mEventClickDeepLinkUrlList;
    private List<String> mEventOpenUrlList;
    private List<String> mEventActiveUrlList;
    private List<String> mEventStartDownloadUrlList;
    private List<String> mEventDownloadSuccessUrlList;
    /**
     * Within this class it is assigned only by parseJsonObjectForDB.
     */
    private List<String> mEventDownloadFailUrlList;
    private List<String> mEventStartInstallUrlList;
    private List<String> mEventInstallSuccessUrlList;
    private List<String> mEventInstallFaildUrlList;
    private List<String> mEventDSecondReqUrlList;
    private List<String> mEventDSecondReqSuccessUrlList;
    private List<String> mEventDSecondReqFailUrlList;

    /** 事件发生时间(宏:ZZ_TIME_S:) */
    private long mEventTime;
    /** 点击坐标(DX_A DY_A UX_A UY_A DX_R DY_R UX_R UY_R) */
    private Map<String, Integer> mClickCoordinatesMap;
    /** 广告资源尺寸与展示区域尺寸之比, 用于换算相对点击坐标 */
    private float mWidthZoomScale;
    private float mHeightZoomScale;
    /** 是否停止加载广告资源 */
    private boolean mIsStopResDownload;

    /**
     * 设置DSP配置信息, 记录配置中的DSP标识、配置ID、DSP类型及DSP应用ID.
     */
    public void setDspConfigInfo(DspConfigInfoEntity dspConfigInfo) {
        // A null config leaves all four fields unchanged.
        if (dspConfigInfo != null) {
            mDspId = dspConfigInfo.getDspId();
            mConfigId = dspConfigInfo.getConfigId();
            mDspType = dspConfigInfo.getDspType();
            // The app ID comes from the config's ext JSON, not from the ad response.
            mAppId = dspConfigInfo.getDspAppId();
        }
    }

    public String getDspId() {
        return mDspId;
    }

    public String getConfigId() {
        return mConfigId;
    }

    /**
     * DSP类型 1：横幅，2：插屏，3：开屏，4：原生
     */
    public int getDspType() {
        return mDspType;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public String getSubDspId() {
        return mSubDspId;
    }

    public void setSubDspId(String subDspId) {
        mSubDspId = subDspId;
    }

    public String getSubDspAppId() {
        return mSubDspAppId;
    }

    public void setSubDspAppId(String subDspAppId) {
        mSubDspAppId = subDspAppId;
    }

    public String getAdxDspId() {
        return mAdxDspId;
    }

    public void setAdxDspId(String adxDspId) {
        mAdxDspId = adxDspId;
    }

    /**
     * DSP代码, 即ADX下发的dspCode(与AdxDspId相同).
     */
    public String getDspCode() {
        // Returns the same field as getAdxDspId.
        return mAdxDspId;
    }

    public void setAdxDspPkgName(String adxDspPkgName) {
        mAdxDspPkgName = adxDspPkgName;
    }

    public void setReplaceWebViewPkgName(boolean replaceWebViewPkgName) {
        mReplaceWebViewPkgName = replaceWebViewPkgName;
    }

    /**
     * WebView自定义请求头: 需要替换包名时, 以ADX下游DSP包名作为X-Requested-With.
     *
     * @return 请求头, 无需自定义时为null
     */
    public Map<String, String> getWebViewReqHeaderMap() {
        Map<String, String> headerMap = null;
        // For example, the flag true with package "a.b.c" gives {X-Requested-With=a.b.c}; an empty
        // package or the flag false gives null.
        if (mReplaceWebViewPkgName && !TextUtils.isEmpty(mAdxDspPkgName)) {
            headerMap = new HashMap<String, String>();
            headerMap.put("X-Requested-With", mAdxDspPkgName);
        }
        return headerMap;
    }

    public int getGroupType() {
        return mGroupType;
    }

    public void setGroupType(int groupType) {
        mGroupType = groupType;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getHtml() {
        return mHtml;
    }

    public void setHtml(String html) {
        mHtml = html;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * @param width 宽度, 为null时记为0
     */
    public void setWidth(Integer width) {
        // A null Integer from the response becomes 0 here instead of throwing on unboxing.
        mWidth = (width != null) ? width : 0;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * @param height 高度, 为null时记为0
     */
    public void setHeight(Integer height) {
        mHeight = (height != null) ? height : 0;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public void setClickText(String clickText) {
        mClickText = clickText;
    }

    /**
     * 操作按钮文字: 优先使用DSP下发的文字, 否则下载类为"立即下载", 其它为"查看详情".
     */
    public String getActionBtnText() {
        // Text sent by the DSP always wins over the defaults.
        if (!TextUtils.isEmpty(mClickText)) {
            return mClickText;
        }
        // Action types 3 (download) and 4 (second request) both count as download buttons.
        return (mActionType == 3 || mActionType == 4) ? "立即下载" : "查看详情";
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int actionType) {
        // Values 0 to 4 as listed on the field drive getActionBtnText, isImgEnableClick,
        // isShowOperationBtn and isValidAd.
        mActionType = actionType;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        mDetailUrl = detailUrl;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getDownClickId() {
        // BaseAdManager puts this in place of :ZZ_DOWNLOAD_CLICK_ID: only when it is not empty.
        return mDownClickId;
    }

    public void setDownClickId(String downClickId) {
        mDownClickId = downClickId;
    }

    /**
     * 展示监控链接, key为延时上报的毫秒数.
     */
    public Map<Long, List<String>> getEventShowUrlMap() {
        // May be null when no show links were set.
        return mEventShowUrlMap;
    }

    public void setEventShowUrlMap(Map<Long, List<String>> eventShowUrlMap) {
        mEventShowUrlMap = eventShowUrlMap;
    }

    /**
     * 设置无延时的展示监控链接.
     */
    public void setEventShowUrlList(List<String> eventShowUrlList) {
        Map<Long, List<String>> showUrlMap = null;
        // A null or empty list clears the map to null; otherwise every link goes under delay key
        // 0.
        if (eventShowUrlList != null && !eventShowUrlList.isEmpty()) {
            showUrlMap = new HashMap<Long, List<String>>();
            showUrlMap.put(0L, eventShowUrlList);
        }
        mEventShowUrlMap = showUrlMap;
    }

    public List<String> getEventClickUrlList() {
        return mEventClickUrlList;
    }

    public void setEventClickUrlList(List<String> eventClickUrlList) {
        mEventClickUrlList = eventClickUrlList;
    }

    public List<String> getEventClickDeepLinkUrlList() {
        return mEventClickDeepLinkUrlList;
    }

    public void setEventClickDeepLinkUrlList(List<String> eventClickDeepLinkUrlList) {
        mEventClickDeepLinkUrlList = eventClickDeepLinkUrlList;
    }

    public List<String> getEventOpenUrlList() {
        return mEventOpenUrlList;
    }

    public void setEventOpenUrlList(List<String> eventOpenUrlList) {
        mEventOpenUrlList = eventOpenUrlList;
    }

    public List<String> getEventActiveUrlList() {
        return mEventActiveUrlList;
    }

    public void setEventActiveUrlList(List<String> eventActiveUrlList) {
        mEventActiveUrlList = eventActiveUrlList;
    }

    public List<String> getEventStartDownloadUrlList() {
        return mEventStartDownloadUrlList;
    }

    public void setEventStartDownloadUrlList(List<String> eventStartDownloadUrlList) {
        mEventStartDownloadUrlList = eventStartDownloadUrlList;
    }

    public List<String> getEventDownloadSuccessUrlList() {
        return mEventDownloadSuccessUrlList;
    }

    public void setEventDownloadSuccessUrlList(List<String> eventDownloadSuccessUrlList) {
        mEventDownloadSuccessUrlList = eventDownloadSuccessUrlList;
    }

    public List<String> getEventDownloadFailUrlList() {
        return mEventDownloadFailUrlList;
    }

    public List<String> getEventStartInstallUrlList() {
        return mEventStartInstallUrlList;
    }

    public void setEventStartInstallUrlList(List<String> eventStartInstallUrlList) {
        mEventStartInstallUrlList = eventStartInstallUrlList;
    }

    public List<String> getEventInstallSuccessUrlList() {
        return mEventInstallSuccessUrlList;
    }

    public void setEventInstallSuccessUrlList(List<String> eventInstallSuccessUrlList) {
        mEventInstallSuccessUrlList = eventInstallSuccessUrlList;
    }

    public List<String> getEventInstallFaildUrlList() {
        return mEventInstallFaildUrlList;
    }

    public void setEventInstallFaildUrlList(List<String> eventInstallFaildUrlList) {
        mEventInstallFaildUrlList = eventInstallFaildUrlList;
    }

    public List<String> getEventDSecondReqUrlList() {
        return mEventDSecondReqUrlList;
    }

    public void setEventDSecondReqUrlList(List<String> eventDSecondReqUrlList) {
        mEventDSecondReqUrlList = eventDSecondReqUrlList;
    }

    public List<String> getEventDSecondReqSuccessUrlList() {
        return mEventDSecondReqSuccessUrlList;
    }

    public void setEventDSecondReqSuccessUrlList(List<String> eventDSecondReqSuccessUrlList) {
        mEventDSecondReqSuccessUrlList = eventDSecondReqSuccessUrlList;
    }

    public List<String> getEventDSecondReqFailUrlList() {
        return mEventDSecondReqFailUrlList;
    }

    public void setEventDSecondReqFailUrlList(List<String> eventDSecondReqFailUrlList) {
        mEventDSecondReqFailUrlList = eventDSecondReqFailUrlList;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public void setEventTime(long eventTime) {
        // BaseAdManager.handleMacroUrlForDown resets this to 0, which keeps the time macro in the
        // links until a real time is set.
        mEventTime = eventTime;
    }

    public Map<String, Integer> getClickCoordinatesMap() {
        // Null or empty means the coordinate macros are left unreplaced.
        return mClickCoordinatesMap;
    }

    public void setClickCoordinatesMap(Map<String, Integer> clickCoordinatesMap) {
        // Keys are the eight names DX_A through UY_R that BaseAdManager maps its coordinate macros
        // to.
        mClickCoordinatesMap = clickCoordinatesMap;
    }

    public float getWidthZoomScale() {
        return mWidthZoomScale;
    }

    public float getHeightZoomScale() {
        return mHeightZoomScale;
    }

    /**
     * 记录资源尺寸与展示区域尺寸之比(资源/区域), 展示区域尺寸无效时记为0.
     *
     * @param resWidth   资源宽度
     * @param resHeight  资源高度
     * @param viewWidth  展示区域宽度
     * @param viewHeight 展示区域高度
     */
    public void setAdZoomScale(int resWidth, int resHeight, int viewWidth, int viewHeight) {
        // A 640 wide resource in a 320 wide view gives 2.0, and a view width of 0 gives 0 instead
        // of dividing by zero.
        mWidthZoomScale = (viewWidth > 0) ? (float) resWidth / viewWidth : 0.0F;
        mHeightZoomScale = (viewHeight > 0) ? (float) resHeight / viewHeight : 0.0F;
    }

    public boolean isStopResDownload() {
        return mIsStopResDownload;
    }

    public void setIsStopResDownload(boolean isStopResDownload) {
        mIsStopResDownload = isStopResDownload;
    }

    /**
     * 释放广告: 停止加载该广告的资源.
     */
    public void recycle() {
        // Only the flag changes; BaseAdManager checks it before loading the image and before each
        // callback.
        mIsStopResDownload = true;
    }

    /**
     * 是否横幅广告(21~24).
     */
    public boolean isBannerAd() {
        return mViewType >= 21 && mViewType <= 24;
    }

    /**
     * 是否由横幅视图展示(原生1~4及横幅21~24).
     */
    public boolean isShowBanner() {
        // Native types 1 to 4 share the banner view, so they count here along with 21 to 24.
        return (mViewType >= 1 && mViewType <= 4) || isBannerAd();
    }

    public boolean isShowBannerImage() {
        // Each style check pairs the native value with its banner value, 1 with 21, 2 with 22 and
        // so on.
        return mViewType == 1 || mViewType == 21;
    }

    public boolean isShowBannerImageAndText() {
        return mViewType == 2 || mViewType == 22;
    }

    public boolean isShowBannerText() {
        return mViewType == 3 || mViewType == 23;
    }

    public boolean isShowBannerHtml() {
        return mViewType == 4 || mViewType == 24;
    }

    /**
     * 是否插屏广告(41~44).
     */
    public boolean isShowInterstitial() {
        return mViewType >= 41 && mViewType <= 44;
    }

    /**
     * Each interstitial and splash check tests a single exact value.
     */
    public boolean isShowInterstitialImage() {
        return mViewType == 41;
    }

    public boolean isShowInterstitialImageAndText() {
        return mViewType == 42;
    }

    public boolean isShowInterstitialHtml() {
        return mViewType == 44;
    }

    /**
     * 是否开屏广告(61~64).
     */
    public boolean isOpeningAd() {
        return mViewType >= 61 && mViewType <= 64;
    }

    public boolean isShowSplashImage() {
        return mViewType == 61;
    }

    public boolean isShowSplashImageAndText() {
        return mViewType == 62;
    }

    public boolean isShowSplashHtml() {
        return mViewType == 64;
    }

    /**
     * 图片是否响应点击: 仅落地页类(WebView/浏览器)广告点击图片即执行动作, 下载类需点击操作按钮.
     */
    public boolean isImgEnableClick() {
        // Types 3 and 4 return false, so for download ads only the action button starts the
        // action.
        return mActionType == 1 || mActionType == 2;
    }

    /**
     * 是否展示操作按钮: 有打开动作时展示.
     */
    public boolean isShowOperationBtn() {
        // Any type other than 0 shows the button, including unknown ones.
        return mActionType != 0;
    }

    /**
     * 广告应用是否已安装(广告指定版本号时, 已安装版本不低于该版本才算已安装).
     */
    public boolean isInstalled(Context context) {
        PackageInfo packageInfo = AppUtils.getAppPackageInfo(context, mPackageName);
        // A missing package gives a null packageInfo and false; with ad version 5, an installed
        // version 4 is false and version 5 or higher is true.
        return packageInfo != null
                && (mVersionCode <= 0 || AppUtils.getAppVersionCode(packageInfo) >= mVersionCode);
    }

    /**
     * 是否有效广告: 展示样式受支持, 且点击后有可执行的动作(落地页/DeepLink/下载链接或应用已安装).
     */
    public boolean isValidAd(Context context) {
        // A viewType outside 1 to 4, 21 to 24, 41 to 44 and 61 to 64 is rejected at once.
        if (!isShowBanner() && !isShowInterstitial() && !isOpeningAd()) {
            return false;
        }
        switch (mActionType) {
            case 1:
            case 2:
                // Landing-page actions need a detail URL, a deep link, or the app already
                // installed.
                return !TextUtils.isEmpty(mDetailUrl) || !TextUtils.isEmpty(mDeepLink) || isInstalled(context);
            case 3:
            case 4:
                // Download actions need a download URL unless the app is already installed.
                return !TextUtils.isEmpty(mDownloadUrl) || isInstalled(context);
            default:
                // Type 0 and any unknown type pass, since they have no target to check.
                return true;
        }
    }

    /**
     * 生成广告的完整Json信息(数据库信息加上展示相关信息).
     *
     * @return Json对象, 广告为空时返回null
     */
    public static JSONObject generateJsonObject(ZZAdEntity entity) {
        // Starts from the stored form so both forms share the same base fields; a null entity
        // stays null.
        JSONObject jsonObject = generateJsonObjectToDB(entity);
        if (jsonObject != null) {
            try {
                jsonObject.put("viewType", entity.mViewType);
                jsonObject.put("desc", entity.mDesc);
                jsonObject.put("imgUrl", entity.mImgUrl);
                jsonObject.put("iconUrl", entity.mIconUrl);
                jsonObject.put("html", entity.mHtml);
                jsonObject.put("width", entity.mWidth);
                jsonObject.put("height", entity.mHeight);
                jsonObject.put("clickText", entity.mClickText);
                jsonObject.put("detailUrl", entity.mDetailUrl);
                jsonObject.put("deepLink", entity.mDeepLink);
                jsonObject.put("adxDspId", entity.mAdxDspId);
                jsonObject.put("adxDspPkgName", entity.mAdxDspPkgName);
            } catch (Exception e) {
                // A put error is logged, and the partly filled object is still returned.
                LogUtils.printStackTrace(e);
            }
        }
        return jsonObject;
    }

    /**
     * 生成保存到数据库的广告Json信息(统计表按此字符串合并同一广告的事件, 下载表据此还原广告).
     * 只含广告的固定信息, 不含事件时间、点击坐标等随事件变化的信息; 字段顺序固定.
     *
     * @return Json对象, 广告为空时返回null
     */
    public static JSONObject generateJsonObjectToDB(ZZAdEntity entity) {
        if (entity == null) {
            return null;
        }

        // String fields that are null are left out, because JSONObject.put with a null value
        // removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dspId", entity.mDspId);
            jsonObject.put("configId", entity.mConfigId);
            jsonObject.put("dspType", entity.mDspType);
            jsonObject.put("appId", entity.mAppId);
            jsonObject.put("adId", entity.mAdId);
            jsonObject.put("subDspId", entity.mSubDspId);
            jsonObject.put("subDspAppId", entity.mSubDspAppId);
            jsonObject.put("groupType", entity.mGroupType);
            jsonObject.put("groupId", entity.mGroupId);
            jsonObject.put("title", entity.mTitle);
            jsonObject.put("packageName", entity.mPackageName);
            jsonObject.put("versionCode", entity.mVersionCode);
            jsonObject.put("actionType", entity.mActionType);
            jsonObject.put("downloadUrl", entity.mDownloadUrl);

            // A null show map omits eventShow altogether.
            if (entity.mEventShowUrlMap != null) {
                // 按延时排序, 保证相同内容生成相同字符串
                JSONObject showJsonObject = new JSONObject();
                // With delays 3000 and 0, the TreeMap writes 0 first whatever the insertion order.
                for (Map.Entry<Long, List<String>> entry : new TreeMap<Long, List<String>>(entity.mEventShowUrlMap).entrySet()) {
                    // Keys are written as strings, so 3000 becomes "3000".
                    showJsonObject.put(String.valueOf(entry.getKey()), StringUtils.listConvertJsonArray(entry.getValue()));
                }
                jsonObject.put("eventShow", showJsonObject);
            }
            // The click and later lists are written the same way whether they are null or filled,
            // through listConvertJsonArray.
            jsonObject.put("eventClick", StringUtils.listConvertJsonArray(entity.mEventClickUrlList));
            jsonObject.put("eventClickDeepLink", StringUtils.listConvertJsonArray(entity.mEventClickDeepLinkUrlList));
            jsonObject.put("eventOpen", StringUtils.listConvertJsonArray(entity.mEventOpenUrlList));
            jsonObject.put("eventActive", StringUtils.listConvertJsonArray(entity.mEventActiveUrlList));
            jsonObject.put("eventStartDownload", StringUtils.listConvertJsonArray(entity.mEventStartDownloadUrlList));
            jsonObject.put("eventDownloadSuccess", StringUtils.listConvertJsonArray(entity.mEventDownloadSuccessUrlList));
            jsonObject.put("eventDownloadFail", StringUtils.listConvertJsonArray(entity.mEventDownloadFailUrlList));
            jsonObject.put("eventStartInstall", StringUtils.listConvertJsonArray(entity.mEventStartInstallUrlList));
            jsonObject.put("eventInstallSuccess", StringUtils.listConvertJsonArray(entity.mEventInstallSuccessUrlList));
            jsonObject.put("eventInstallFaild", StringUtils.listConvertJsonArray(entity.mEventInstallFaildUrlList));
            jsonObject.put("eventDSecondReq", StringUtils.listConvertJsonArray(entity.mEventDSecondReqUrlList));
            jsonObject.put("eventDSecondReqSuccess", StringUtils.listConvertJsonArray(entity.mEventDSecondReqSuccessUrlList));
            jsonObject.put("eventDSecondReqFail", StringUtils.listConvertJsonArray(entity.mEventDSecondReqFailUrlList));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * 解析数据库中保存的广告Json信息({@link #generateJsonObjectToDB(ZZAdEntity)}的逆过程).
     *
     * @return 广告对象, Json为空时返回null
     */
    public static ZZAdEntity parseJsonObjectForDB(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ZZAdEntity entity = new ZZAdEntity();
        // Only the fields written by generateJsonObjectToDB are restored; viewType, display URLs,
        // size and runtime state keep their defaults of 0, false or null.
        entity.mDspId = JSONUtils.optString(jsonObject, "dspId");
        entity.mConfigId = JSONUtils.optString(jsonObject, "configId");
        entity.mDspType = jsonObject.optInt("dspType");
        entity.mAppId = JSONUtils.optString(jsonObject, "appId");
        entity.mAdId = JSONUtils.optString(jsonObject, "adId");
        entity.mSubDspId = JSONUtils.optString(jsonObject, "subDspId");
        entity.mSubDspAppId = JSONUtils.optString(jsonObject, "subDspAppId");
        entity.mGroupType = jsonObject.optInt("groupType");
        // A missing groupId reads as 0 through optLong.
        entity.mGroupId = jsonObject.optLong("groupId");
        entity.mTitle = JSONUtils.optString(jsonObject, "title");
        entity.mPackageName = JSONUtils.optString(jsonObject, "packageName");
        entity.mVersionCode = jsonObject.optInt("versionCode");
        entity.mActionType = jsonObject.optInt("actionType");
        entity.mDownloadUrl = JSONUtils.optString(jsonObject, "downloadUrl");

        // A missing key gives a null JSON object or array, which is passed straight to the
        // converter.
        entity.mEventShowUrlMap = StringUtils.jsonObjectConvertMap(jsonObject.optJSONObject("eventShow"));
        entity.mEventClickUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventClick"));
        entity.mEventClickDeepLinkUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventClickDeepLink"));
        entity.mEventOpenUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventOpen"));
        entity.mEventActiveUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventActive"));
        entity.mEventStartDownloadUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventStartDownload"));
        entity.mEventDownloadSuccessUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventDownloadSuccess"));
        entity.mEventDownloadFailUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventDownloadFail"));
        entity.mEventStartInstallUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventStartInstall"));
        entity.mEventInstallSuccessUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventInstallSuccess"));
        entity.mEventInstallFaildUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventInstallFaild"));
        entity.mEventDSecondReqUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventDSecondReq"));
        entity.mEventDSecondReqSuccessUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventDSecondReqSuccess"));
        entity.mEventDSecondReqFailUrlList = StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("eventDSecondReqFail"));
        return entity;
    }

    @Override
    public String toString() {
        // Uses the fuller generateJsonObject, so the text includes display fields as well as
        // stored ones.
        return StringUtils.toString(generateJsonObject(this));
    }
}
