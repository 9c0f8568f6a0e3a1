/*
 * Plain mutable record of one log entry: a tag, the log text and a save time, each copied in and
 * out by its getter and setter with no checks.
 */
package com.zz.sdk.core.common.database.model;

public class LogInfoModel {

    private int mId;                     // ID
    private String mLogTag;              // LogTag
    private String mLogInfo;             // 日志信息
    private long mSaveTime;              // 存储时间

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getLogTag() {
        return mLogTag;
    }

    public void setLogTag(String logTag) {
        mLogTag = logTag;
    }

    public String getLogInfo() {
        return mLogInfo;
    }

    public void setLogInfo(String logInfo) {
        mLogInfo = logInfo;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        mSaveTime = saveTime;
    }
}
