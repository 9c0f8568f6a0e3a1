/*
 * Holds the fields of an ad-pull request in typed form, and generateJsonObject turns them into
 * JSON. The setters only store values and check nothing, so the JSON carries whatever was set: 0
 * for int fields never set, and no key at all for string fields never set. The keys match the ones
 * QiJiManager writes for a pull, but here publishType, adcount and ispc are written as numbers
 * rather than strings.
 */
package com.zz.sdk.core.common.dsp.qiji.request;

import com.zz.sdk.framework.utils.LogUtils;

import org.json.JSONObject;

/**
 * 麒迹Dsp广告请求实体对象
 */
public class QiJiRequestEntity {

    /** 用户的IMSI **/
    private String mImsi;

    /** 手机IMEI **/
    private String mImei;

    /** IP **/
    private String mIp;

    /** 应用包名 **/
    private String mAppPackageName;

    /** 渠道号 **/
    private String mDitch;

    /** App的版本号 **/
    private int mAppVersionCode;

    /** App的版本名称 **/
    private String mAppVersionName;

    /** 麒迹分配ID **/
    private String mQiJiId;

    /** 推送方式 **/
    private int mPublishType;

    /** 网络类型 **/
    private String mNetworkInfo;

    /** Mac地址 **/
    private String mMacAddress;

    /** App的名称 **/
    private String mAppName;

    /** 广告数量 **/
    private int mAdCount;

    /** PC标记 **/
    private int mIsPC;

    public String getImsi() {
        return mImsi;
    }

    public void setImsi(String imsi) {
        mImsi = imsi;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        mAppPackageName = appPackageName;
    }

    public String getDitch() {
        return mDitch;
    }

    public void setDitch(String ditch) {
        mDitch = ditch;
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        mAppVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        mAppVersionName = appVersionName;
    }

    public String getQiJiId() {
        return mQiJiId;
    }

    public void setQiJiId(String qiJiId) {
        mQiJiId = qiJiId;
    }

    public int getPublishType() {
        return mPublishType;
    }

    public void setPublishType(int publishType) {
        mPublishType = publishType;
    }

    public String getNetworkInfo() {
        return mNetworkInfo;
    }

    public void setNetworkInfo(String networkInfo) {
        mNetworkInfo = networkInfo;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public void setAdCount(int adCount) {
        mAdCount = adCount;
    }

    public int getIsPC() {
        return mIsPC;
    }

    public void setIsPC(int isPC) {
        mIsPC = isPC;
    }
    
    /**
     * Returns null for a null entity. Otherwise it returns a new flat object with up to fourteen
     * keys that, unlike QiJiManager's parameters, is not nested under "a".
     */
    public static JSONObject generateJsonObject(QiJiRequestEntity entity) {
        if (entity == null) {
            return null;
        }
        
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing null, so an
            // unset string field is simply absent from the output.
            jsonObject.put("imsi", entity.getImsi());
            jsonObject.put("imei", entity.getImei());
            jsonObject.put("ip", entity.getIp());
            jsonObject.put("apppackagename", entity.getAppPackageName());
            jsonObject.put("ditch", entity.getDitch());
            // Int fields are always present. For example, a fresh entity gives appversioncode 0,
            // publishType 0, adcount 0 and ispc 0.
            jsonObject.put("appversioncode", entity.getAppVersionCode());
            jsonObject.put("appversionname", entity.getAppVersionName());
            jsonObject.put("qiji_id", entity.getQiJiId());
            jsonObject.put("publishType", entity.getPublishType());
            jsonObject.put("networkinfo", entity.getNetworkInfo());
            jsonObject.put("macaddress", entity.getMacAddress());
            jsonObject.put("appname", entity.getAppName());
            jsonObject.put("adcount", entity.getAdCount());
            jsonObject.put("ispc", entity.getIsPC());
        } catch (Exception e) {
            // On failure the partly filled object is still returned, not null.
            LogUtils.printStackTrace(e);
        }
        
        return jsonObject;
    }

}
