/*
 * Carries the cell-network detection details for a request: the carrier country and network codes,
 * a precision flag, the cell ID and area code for base-station data, and three extra CDMA values.
 * Every member is a plain getter or setter over one field, with no checks. The int fields read as
 * 0 until they are set, and the two carrier code strings read as null. KDXFRequestEntity holds one
 * of these through its setCsInfo and getCsInfo.
 */
package com.zz.sdk.core.common.dsp.kdxf.request;

/**
 * 回传的检测点召回效果信息的实体类
 */
@SuppressWarnings("unused")
public class KDXFCsInfoEntity {

    /**
     * 运营商移动国家码 非空
     */
    private String mMCC;

    /**
     * 移动网络码
     */
    private String mMNC;

    /**
     * 检测网络类型，0表示低精度，1表示高精度，即移动基站信息还是经纬度信息
     */
    private int mPType;

    /**
     * *******如果为基站数据，则需要以下字段*******************
     */

    /**
     * cell id
     */
    private int mCId;

    /**
     * Location Area Code
     */
    private int mLac;

    /**
     * *******如果为cdma基站数据，则需要以下字段（可选）*******************
     */

    /**
     * cdma 特有的(cdma sid)
     */
    private int mSId;

    /**
     * cdma 特有的(cdma base station id)
     */
    private int mBId;

    /**
     * cdma特有网络码
     */
    private int mNId;

    public String getMCC() {
        return mMCC;
    }

    public void setMCC(String mcc) {
        mMCC = mcc;
    }

    public String getMNC() {
        return mMNC;
    }

    public void setMNC(String mnc) {
        mMNC = mnc;
    }

    public int getPType() {
        return mPType;
    }

    /**
     * The setter accepts any int without checking it, so values other than the 0 and 1 in the
     * field note pass through unchanged.
     */
    public void setPType(int pType) {
        mPType = pType;
    }

    public int getCId() {
        return mCId;
    }

    public void setCId(int cId) {
        mCId = cId;
    }

    public int getLac() {
        return mLac;
    }

    public void setLac(int lac) {
        mLac = lac;
    }

    public int getSId() {
        return mSId;
    }

    public void setSId(int sId) {
        mSId = sId;
    }

    public int getBId() {
        return mBId;
    }

    public void setBId(int bId) {
        mBId = bId;
    }

    public int getNId() {
        return mNId;
    }

    public void setNId(int nId) {
        mNId = nId;
    }
}
