/*
 * Plain mutable record of ad-request information held as one string, with an upload lot number and
 * a save time. Each accessor only copies the value in or out, with no checks or parsing.
 */
package com.zz.sdk.core.common.database.model;

public class AdInfoModel {

    private int mId;                     // ID
    private String mAdInfo;              // 广告请求过程产生的信息
    private String mUploadLotNumber;     // 上报批次号
    private long mSaveTime;              // 存储时间

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getAdInfo() {
        return mAdInfo;
    }

    public void setAdInfo(String adInfo) {
        mAdInfo = adInfo;
    }

    public String getUploadLotNumber() {
        return mUploadLotNumber;
    }

    public void setUploadLotNumber(String uploadLotNumber) {
        mUploadLotNumber = uploadLotNumber;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        mSaveTime = saveTime;
    }
}
