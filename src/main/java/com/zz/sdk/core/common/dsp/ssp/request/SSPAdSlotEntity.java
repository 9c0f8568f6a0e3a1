/*
 * Holds the ad slot part of the request (width, height, bid floor, ad type and config id) and
 * serializes it to the JSON object that SSPRequestEntity nests under "adslot".
 * convAdsTypeForDspConfigInfo turns a config ad type into one of the four slot type codes.
 */
package com.zz.sdk.core.common.dsp.ssp.request;

import org.json.JSONObject;

public class SSPAdSlotEntity {

    /**
     * Slot type codes sent as "adType"; they use the same numbers as the config types they are
     * converted from.
     */
    public static final int AD_SPACE_TYPE_BANNER = 1;       // 横幅Banner
    public static final int AD_SPACE_TYPE_INTERSTITIAL = 2; // 插屏Interstitial
    public static final int AD_SPACE_TYPE_OPENING = 3;      // 开屏Opening
    public static final int AD_SPACE_TYPE_NATIVE = 4;       // 原生Native

    /**
     * 广告位宽度
     */
    private int mWidth;
    /**
     * 广告位高度
     */
    private int mHeight;
    /**
     * 广告底价
     */
    private double mBidFloor;
    /**
     * 广告位类型 1:BANNER 2:插屏INTERSTITIAL 3:开屏OPENING 4:原生NATIVE
     * 注意: 定义此字段的类型为int, 参数为AD_SPACE_TYPE_BANNER、AD_SPACE_TYPE_INTERSTITIAL、AD_SPACE_TYPE_OPENING、AD_SPACE_TYPE_NATIVE
     */
    private int mAdType;
    /**
     * DSP广告配置ID
     */
    private String mConfigId;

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

    public double getBidFloor() {
        return mBidFloor;
    }

    public void setBidFloor(double bidFloor) {
        mBidFloor = bidFloor;
    }

    public int getAdType() {
        return mAdType;
    }

    public void setAdType(int adType) {
        mAdType = adType;
    }

    public String getConfigId() {
        return mConfigId;
    }

    public void setConfigId(String configId) {
        mConfigId = configId;
    }

    /**
     * A null entity gives null. put with a double throws for a NaN or infinite bid floor; the
     * catch then returns the object without "bidfloor" and the keys after it.
     */
    public static JSONObject generateJsonObject(SSPAdSlotEntity entity) {
        if (entity == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("width", entity.getWidth());
            jsonObject.put("height", entity.getHeight());
            jsonObject.put("bidfloor", entity.getBidFloor());
            jsonObject.put("adType", entity.getAdType());
            // A null config id is left out, since JSONObject.put removes the key for a null value.
            jsonObject.put("configId", entity.getConfigId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Example: 3 gives 3 (opening), while 0 or 7 gives 1 (banner), so an unknown type falls back
     * to banner instead of failing.
     */
    public static int convAdsTypeForDspConfigInfo(int adsType) {
        //广告位类型 1:BANNER 2:插屏INTERSTITIAL 3:开屏OPENING 4:原生NATIVE
        int convAdsType = AD_SPACE_TYPE_BANNER;
        if (adsType == 1) {
            convAdsType = AD_SPACE_TYPE_BANNER;
        } else if (adsType == 2) {
            convAdsType = AD_SPACE_TYPE_INTERSTITIAL;
        } else if (adsType == 3) {
            convAdsType = AD_SPACE_TYPE_OPENING;
        } else if (adsType == 4) {
            convAdsType = AD_SPACE_TYPE_NATIVE;
        }
        return convAdsType;
    }
}
