/*
 * Holds the device part of the request (vendor, Android ID, MAC address, user agent and screen
 * dpi) and serializes it as the "device" object that SSPRequestEntity nests.
 */
package com.zz.sdk.core.common.dsp.ssp.request;

import org.json.JSONObject;

public class SSPDeviceEntity {

    /**
     * （手机、平板）厂商
     */
    private String mVendor;
    /**
     * 安卓ID
     */
    private String mAndroidId;
    /**
     * mac地址
     */
    private String mMac;
    /**
     * ua
     */
    private String mUserAgent;
    /**
     * dpi
     */
    private int mDpi;

    public String getVendor() {
        return mVendor;
    }

    public void setVendor(String vendor) {
        mVendor = vendor;
    }

    public String getAndroidId() {
        return mAndroidId;
    }

    public void setAndroidId(String androidId) {
        mAndroidId = androidId;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public int getDpi() {
        return mDpi;
    }

    public void setDpi(int dpi) {
        mDpi = dpi;
    }

    /**
     * A null entity gives null. Otherwise it writes the keys vendor, androidId, mac, ua and dpi,
     * and a string field that is null is left out, as JSONObject.put does for null values. If put
     * throws, the partly filled object is still returned.
     */
    public static JSONObject generateJsonObject(SSPDeviceEntity entity){
        if (entity == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vendor", entity.getVendor());
            jsonObject.put("androidId", entity.getAndroidId());
            jsonObject.put("mac", entity.getMac());
            jsonObject.put("ua", entity.getUserAgent());
            // dpi is an int, so it is always written, as 0 when it was never set.
            jsonObject.put("dpi", entity.getDpi());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
