/*
 * Plain mutable record of one DSP configuration entry. It holds the config id and version, DSP id,
 * app id, priority, the configuration text, ad group ids, customer type, SIM count info and a save
 * time. Accessors only copy values in and out. Nothing here validates the values, sorts by
 * priority, or parses the string fields, so their formats are fixed by the code that fills and
 * reads the record.
 */
package com.zz.sdk.core.common.database.model;

public class DspConfigInfoModel {

    private int mId;                     // ID
    private String mConfigId;            // ConfigId
    private long mConfigVersion;         // ConfigVersion
    private String mDspId;               // DspId
    private String mAppId;
    private int mPriority;               // 优先级
    private String mConfigInfo;          // 配置信息
    /**
     * Several group ids share this one string; the class never splits it, so the separator is
     * decided by its writers and readers.
     */
    private String mAdGroupIds;          // 广告源GroupId合集
    private int mCustomerType;           // 客户端类型
    private String mSimCountInfo;
    /**
     * Numeric fields left unset stay 0, so a 0 here or in the version cannot be told apart from a
     * stored 0.
     */
    private long mSaveTime;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getConfigId() {
        return mConfigId;
    }

    public void setConfigId(String configId) {
        mConfigId = configId;
    }

    public long getConfigVersion() {
        return mConfigVersion;
    }

    public void setConfigVersion(long configVersion) {
        mConfigVersion = configVersion;
    }

    public String getDspId() {
        return mDspId;
    }

    public void setDspId(String dspId) {
        mDspId = dspId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public String getConfigInfo() {
        return mConfigInfo;
    }

    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
    }

    public String getAdGroupIds() {
        return mAdGroupIds;
    }

    public void setAdGroupIds(String adGroupIds) {
        mAdGroupIds = adGroupIds;
    }

    public int getCustomerType() {
        return mCustomerType;
    }

    public void setCustomerType(int customerType) {
        mCustomerType = customerType;
    }

    public String getSimCountInfo() {
        return mSimCountInfo;
    }

    public void setSimCountInfo(String simCountInfo) {
        mSimCountInfo = simCountInfo;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        mSaveTime = saveTime;
    }
}
