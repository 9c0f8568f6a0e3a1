/*
 * Holds the parameters of one ad request as plain fields filled through setters, and turns a
 * filled instance into a JSON body with the static generateJsonObject. Data moves one way: a
 * caller sets the device, screen, network and app values, then passes the object to
 * generateJsonObject, which reads each value back through its getter and writes it under a fixed
 * lowercase key. The JSON key names often differ from the field names, so the mapping in
 * generateJsonObject is the place to check when the wire format changes. No field is validated, so
 * any checking has to happen before the setters are called.
 */
package com.zz.sdk.core.common.dsp.kdxf.request;

import android.text.TextUtils;

import com.zz.sdk.framework.utils.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 科大讯飞请求DSP广告的实体类
 */
@SuppressWarnings("unused")
public class KDXFRequestEntity {

    /**
     * 广告单元id(非空)
     */
    private String mAdUnitId;

    /**
     * 素材的类型
     */
    private String mTramaterialType;

    /**
     * 落地页是否支持为deeplink
     */
    private int mIsSupportDeeplink;

    /**
     * 设备类型
     */
    private int mDeviceType;

    /**
     * 操作系统类型
     */
    private String mOs;

    /**
     * 操作系统版本
     */
    private String mOsVersion;

    /**
     * 安卓手机特有的android id
     */
    private String mAndroidId;

    /**
     * imei
     */
    private String mImei;

    /**
     * mac地址
     */
    private String mMac;

    /**
     * Android广告ID
     */
    private String mAAId;

    /**
     * 设备分辨率倍率
     */
    private String mDensity;

    /**
     * 移动运营商
     */
    private String mOperator;

    /**
     * 联网类型
     */
    private int mNet;

    /**
     * 客户端公网IP
     */
    private String mIp;

    /**
     * 描述了用户终端的的浏览器基本信息，如移动端，PC端等信息
     */
    private String mUA;

    /**
     * 发起请求的时间戳
     */
    private long mTs;

    /**
     * 期望下发素材的宽（像素）
     */
    private String mAdW;

    /**
     * 期望下发素材的高（像素）
     */
    private String mAdH;

    /**
     * 设备屏幕的宽（像素）
     */
    private String mDvW;

    /**
     * 设备屏幕的高（像素）
     */
    private String mDvH;

    /**
     * 设备的方向
     */
    private String mOrientation;

    /**
     * 终端厂家
     */
    private String mVendor;

    /**
     * 终端型号
     */
    private String mModel;

    /**
     * 语言
     */
    private String mLan;

    /**
     * 地理位置，为空时不上报
     */
    private String mGeo;

    /**
     * 客户端所接入的WLAN的SSID
     */
    private String mSsId;

    /**
     * 是否为开机后的请求
     */
    private int mIsBoot;

    /**
     * 将多次请求合并成一次发出的请求数
     */
    private String mBatchCnt;

    /**
     * 回传的检测点召回效果信息
     */
    private KDXFCsInfoEntity mCsInfo;

    /**
     * appid
     */
    private String mAppId;

    /**
     * app名称
     */
    private String mAppName;

    /**
     * app包名
     */
    private String mPackageName;

    /**
     * 请求方正在参加的营销/活动的代码
     */
    private int mMkt;

    /**
     * 营销活动系列号
     */
    private int mMktSN;

    /**
     * 营销活动分类
     */
    private int mMktCat;

    /**
     * 营销的活动标签
     */
    private String mMktTag;

    /**
     * taglist增强字段
     */
    private List<String> mTagList;

    /**
     * 上下文信息列表
     */
    private List<String> mContextList;

    /**
     * 调试信息
     */
    private KDXFDebugEntity mDebug;

    /**
     * Written under the key adunitid; a null value leaves that key out, because org.json removes a
     * mapping when null is put.
     */
    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getTramaterialType() {
        return mTramaterialType;
    }

    public void setTramaterialType(String tramaterialType) {
        mTramaterialType = tramaterialType;
    }

    /**
     * Kept as an int, so is_support_deeplink always appears in the JSON, as 0 when no caller has
     * set it.
     */
    public int getIsSupportDeeplink() {
        return mIsSupportDeeplink;
    }

    public void setIsSupportDeeplink(int isSupportDeeplink) {
        mIsSupportDeeplink = isSupportDeeplink;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    /**
     * Written under the key os, and the version below under osv.
     */
    public String getOs() {
        return mOs;
    }

    public void setOs(String os) {
        mOs = os;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    /**
     * Written under the key adid rather than a key built from this accessor's name.
     */
    public String getAndroidId() {
        return mAndroidId;
    }

    public void setAndroidId(String androidId) {
        mAndroidId = androidId;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    /**
     * Written under aaid, which is a separate key from adid, the key that carries the Android ID.
     */
    public String getAAId() {
        return mAAId;
    }

    public void setAAId(String aAId) {
        mAAId = aAId;
    }

    public String getDensity() {
        return mDensity;
    }

    public void setDensity(String density) {
        mDensity = density;
    }

    public String getOperator() {
        return mOperator;
    }

    public void setOperator(String operator) {
        mOperator = operator;
    }

    /**
     * An int field, so the net key is always present in the JSON, as 0 if it is unset.
     */
    public int getNet() {
        return mNet;
    }

    public void setNet(int net) {
        mNet = net;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getUA() {
        return mUA;
    }

    public void setUA(String ua) {
        mUA = ua;
    }

    /**
     * Goes out as a JSON number under ts. It stays 0 unless a caller sets it, because nothing in
     * this class reads the clock.
     */
    public long getTs() {
        return mTs;
    }

    public void setTs(long ts) {
        mTs = ts;
    }

    /**
     * The ad and screen sizes are strings, so they go out as JSON strings: setAdW("640") yields
     * "adw":"640", not the number 640.
     */
    public String getAdW() {
        return mAdW;
    }

    public void setAdW(String adW) {
        mAdW = adW;
    }

    public String getAdH() {
        return mAdH;
    }

    public void setAdH(String adH) {
        mAdH = adH;
    }

    public String getDvW() {
        return mDvW;
    }

    public void setDvW(String dvW) {
        mDvW = dvW;
    }

    public String getDvH() {
        return mDvH;
    }

    public void setDvH(String dvH) {
        mDvH = dvH;
    }

    /**
     * Stored and sent as a free string under orientation; nothing here limits its value.
     */
    public String getOrientation() {
        return mOrientation;
    }

    public void setOrientation(String orientation) {
        mOrientation = orientation;
    }

    public String getVendor() {
        return mVendor;
    }

    public void setVendor(String vendor) {
        mVendor = vendor;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getLan() {
        return mLan;
    }

    public void setLan(String lan) {
        mLan = lan;
    }

    /**
     * This is the only value generateJsonObject checks before writing it: a null or zero-length
     * geo leaves the geo key out entirely.
     */
    public String getGeo() {
        return mGeo;
    }

    public void setGeo(String geo) {
        mGeo = geo;
    }

    public String getSsId() {
        return mSsId;
    }

    public void setSsId(String ssId) {
        mSsId = ssId;
    }

    /**
     * An int field, so isboot is always written, as 0 when unset.
     */
    public int getIsBoot() {
        return mIsBoot;
    }

    public void setIsBoot(int isBoot) {
        mIsBoot = isBoot;
    }

    /**
     * Sent as a string under batch_cnt, even though it holds a count.
     */
    public String getBatchCnt() {
        return mBatchCnt;
    }

    public void setBatchCnt(String batchCnt) {
        mBatchCnt = batchCnt;
    }

    public KDXFCsInfoEntity getCsInfo() {
        return mCsInfo;
    }

    public void setCsInfo(KDXFCsInfoEntity csInfo) {
        mCsInfo = csInfo;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * Written under the key pkgname.
     */
    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getMkt() {
        return mMkt;
    }

    public void setMkt(int mkt) {
        mMkt = mkt;
    }

    public int getMktSN() {
        return mMktSN;
    }

    public void setMktSN(int mktSN) {
        mMktSN = mktSN;
    }

    public int getMktCat() {
        return mMktCat;
    }

    public void setMktCat(int mktCat) {
        mMktCat = mktCat;
    }

    public String getMktTag() {
        return mMktTag;
    }

    public void setMktTag(String mktTag) {
        mMktTag = mktTag;
    }

    public List<String> getTagList() {
        return mTagList;
    }

    public void setTagList(List<String> tagList) {
        mTagList = tagList;
    }

    public List<String> getContextList() {
        return mContextList;
    }

    public void setContextList(List<String> contextList) {
        mContextList = contextList;
    }

    public KDXFDebugEntity getDebug() {
        return mDebug;
    }

    public void setDebug(KDXFDebugEntity debug) {
        mDebug = debug;
    }

    /**
     * 根据科大讯飞请求的实体对象生成json格式的对象
     *
     * @param requestEntity 科大讯飞请求的实体
     * @return json格式的对象
     */
    public static JSONObject generateJsonObject(KDXFRequestEntity requestEntity) {
        // Stays null when requestEntity is null, so callers get null rather than an empty object
        // and must check for it.
        JSONObject jsonObject = null;
        if (requestEntity != null) {
            jsonObject = new JSONObject();
            // If any put throws, the exception is logged and the object filled up to that point is
            // still returned, with the later keys missing.
            try {
                jsonObject.put("adunitid", requestEntity.getAdUnitId());
                jsonObject.put("tramaterialtype", requestEntity.getTramaterialType());
                jsonObject.put("is_support_deeplink", requestEntity.getIsSupportDeeplink());
                jsonObject.put("devicetype", requestEntity.getDeviceType());
                jsonObject.put("os", requestEntity.getOs());
                jsonObject.put("osv", requestEntity.getOsVersion());
                // The Android ID goes under adid, while the advertising ID goes under aaid two
                // lines below.
                jsonObject.put("adid", requestEntity.getAndroidId());
                jsonObject.put("imei", requestEntity.getImei());
                jsonObject.put("mac", requestEntity.getMac());
                jsonObject.put("aaid", requestEntity.getAAId());
                jsonObject.put("density", requestEntity.getDensity());
                jsonObject.put("operator", requestEntity.getOperator());
                jsonObject.put("net", requestEntity.getNet());
                jsonObject.put("ip", requestEntity.getIp());
                jsonObject.put("ua", requestEntity.getUA());
                // The long overload keeps the full millisecond or second value intact as a JSON
                // number.
                jsonObject.put("ts", requestEntity.getTs());
                jsonObject.put("adw", requestEntity.getAdW());
                jsonObject.put("adh", requestEntity.getAdH());
                jsonObject.put("dvw", requestEntity.getDvW());
                jsonObject.put("dvh", requestEntity.getDvH());
                jsonObject.put("orientation", requestEntity.getOrientation());
                jsonObject.put("vendor", requestEntity.getVendor());
                jsonObject.put("model", requestEntity.getModel());
                jsonObject.put("lan", requestEntity.getLan());
                // TextUtils.isEmpty is true for both null and zero-length strings, so either case
                // skips the geo key.
                if (!TextUtils.isEmpty(requestEntity.getGeo())) {
                    jsonObject.put("geo", requestEntity.getGeo());
                }
                // String values put here as null drop their keys, while the int keys that follow
                // are always written.
                jsonObject.put("ssid", requestEntity.getSsId());
                jsonObject.put("isboot", requestEntity.getIsBoot());
                jsonObject.put("batch_cnt", requestEntity.getBatchCnt());
                jsonObject.put("appid", requestEntity.getAppId());
                jsonObject.put("appname", requestEntity.getAppName());
                jsonObject.put("pkgname", requestEntity.getPackageName());
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        // Returns null only when the input is null; otherwise it returns a JSONObject, which may
        // be partly filled.
        return jsonObject;
    }
}
