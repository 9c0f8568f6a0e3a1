/*
 * Top-level request body: app and channel ids, a location object, IMEI, IMSI, network and SIM
 * data, plus nested device and ad slot entities. generateJsonObject flattens all of this into one
 * JSON object and hands the nested parts to the device and slot serializers. It also adds the
 * plugin package name and a fixed version-date value that no setter can change.
 */
package com.zz.sdk.core.common.dsp.ssp.request;

import com.zz.sdk.core.common.Constants;

import org.json.JSONObject;

public class SSPRequestEntity {

    /**
     * mId
     */
    private String mMId;
    /**
     * AppId --- 媒体/SDK ID
     */
    private String mAppId;
    /**
     * 渠道ID
     */
    private String mChannelId;
    /**
     * 子渠道ID
     */
    private String mSubChannelId;
    /**
     * 手机定位信息
     */
    private JSONObject mGeoStr;
    /**
     * IMEI: 手机唯一标识符
     */
    private String mImei;
    /**
     * IMSI: SIM卡唯一标识符
     */
    private String mImsi;
    /**
     * 手机连接网络
     */
    private String mNetwork;
    /**
     * 卡类型
     */
    private String mCardType;
    /**
     * 运营商
     */
    private String mSimOp;
    /**
     * 设备信息
     */
    private SSPDeviceEntity mDevice;
    /**
     * 广告位 信息
     */
    private SSPAdSlotEntity mAdspaces;
    /**
     * 版本号
     */
    private String mVersion;

    public String getMId() {
        return mMId;
    }

    public void setMId(String m_id) {
        mMId = m_id;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public String getSubChannelId() {
        return mSubChannelId;
    }

    public void setSubChannelId(String subChannelId) {
        mSubChannelId = subChannelId;
    }

    /**
     * Despite its name, the location is held as a JSONObject and goes into the request as a nested
     * object under "geoStr", not as text.
     */
    public JSONObject getGeoStr() {
        return mGeoStr;
    }

    public void setGeoStr(JSONObject geoStr) {
        mGeoStr = geoStr;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public String getImsi() {
        return mImsi;
    }

    public void setImsi(String imsi) {
        mImsi = imsi;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public void setNetwork(String network) {
        mNetwork = network;
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    public String getSimOp() {
        return mSimOp;
    }

    public void setSimOp(String simOp) {
        mSimOp = simOp;
    }

    public SSPDeviceEntity getDevice() {
        return mDevice;
    }

    public void setDevice(SSPDeviceEntity device) {
        mDevice = device;
    }

    public SSPAdSlotEntity getAdspaces() {
        return mAdspaces;
    }

    public void setAdspaces(SSPAdSlotEntity adspaces) {
        mAdspaces = adspaces;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * A null entity gives null. Some keys differ from the field names: mMId goes out as "mid",
     * mAppId as "appid", and mAdspaces as "adslot". If an exception occurs, the partly built
     * object is returned.
     */
    public static JSONObject generateJsonObject(SSPRequestEntity entity){
        if (entity == null){
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", entity.getMId());
            jsonObject.put("appid", entity.getAppId());
            jsonObject.put("channelId", entity.getChannelId());
            jsonObject.put("subChannelId", entity.getSubChannelId());
            jsonObject.put("geoStr", entity.getGeoStr());
            jsonObject.put("imei", entity.getImei());
            jsonObject.put("imsi", entity.getImsi());
            jsonObject.put("network", entity.getNetwork());
            jsonObject.put("cardType", entity.getCardType());
            jsonObject.put("simOp", entity.getSimOp());
            // A null device makes its serializer return null, and put then leaves the "device" key
            // out; the same holds for "adslot" on the next line.
            jsonObject.put("device", SSPDeviceEntity.generateJsonObject(entity.getDevice()));
            jsonObject.put("adslot", SSPAdSlotEntity.generateJsonObject(entity.getAdspaces()));
            jsonObject.put("version", entity.getVersion());
            // pkgName and versionDate are not fields; they are added on every call, whatever the
            // entity holds.
            jsonObject.put("pkgName", Constants.SDK_PLUGIN_PACKAGENAME);
            jsonObject.put("versionDate", "20180104");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
