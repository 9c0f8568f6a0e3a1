/*
 * Holds two int settings, the ad type and the landing type, for the debug section of a request;
 * each is a plain field with a getter and setter and reads as 0 until set.
 */
package com.zz.sdk.core.common.dsp.kdxf.request;

/**
 * 科大讯飞广告请求中debug对应的android端的实体类
 */
@SuppressWarnings("unused")
public class KDXFDebugEntity {

    /**
     * 广告类型
     */
    private int mActionType;

    /**
     * 落地方式
     */
    private int mLandingType;

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int actionType) {
        mActionType = actionType;
    }

    public int getLandingType() {
        return mLandingType;
    }

    public void setLandingType(int landingType) {
        mLandingType = landingType;
    }
}
