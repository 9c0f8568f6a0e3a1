/*
 * Holds one ad's download and install record as plain fields, and keeps the full ad entity as JSON
 * text in mExtInfo. conversionZZAdEntity builds a record from an entity: it copies the DSP id,
 * package name and download URL, and serializes the entity into mExtInfo. getZZAdEntity goes the
 * other way. It parses mExtInfo on its first call and caches the result. Once that parse succeeds,
 * later setter changes to mExtInfo or mPackageName do not reach the cached entity.
 */
package com.zz.sdk.core.common.database.model;

import android.text.TextUtils;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import org.json.JSONObject;

public class AdAppInfoModel {

    /**
     * 下载方式：系统下载
     */
    public static final int DOWNLOAD_METHOD_SYS = 1;
    /**
     * 下载方式：应用内下载
     */
    public static final int DOWNLOAD_METHOD_APP = 2;

    private int mId;                     // ID
    private long mDownloadId;            // 下载ID
    private String mDspId;               // 广告Id
    private String mPackageName;         // 包名
    private String mDownloadUrl;         // 广告APK下载地址
    private String mApkFileMD5;          // apk文件md5值
    private String mApkFileDir;          // apk文件所在目录
    /**
     * Meant to hold DOWNLOAD_METHOD_SYS (1) or DOWNLOAD_METHOD_APP (2); a new model leaves it 0,
     * which matches neither.
     */
    private int mDownloadMethod;         // 下载安装方式(系统下载/应用内下载)
    private int mShowInstallCount;       // 展示是否安装引导次数
    private long mShowInstallTime;       // 展示是否安装引导时间
    private String mExtInfo;             // 广告信息的json数据
    private long mDownloadCompTime;      // 下载完成时间
    private long mInstallTime;           // 安装时间
    private long mSaveTime;              // 保存时间

    /**
     * Cache filled only by getZZAdEntity; no setter writes it, so it is rebuilt from mExtInfo
     * rather than stored directly.
     */
    private ZZAdEntity mZZAdEntity;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        mDownloadId = downloadId;
    }

    public String getDspId() {
        return mDspId;
    }

    public void setDspId(String dspId) {
        mDspId = dspId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getApkFileMD5() {
        return mApkFileMD5;
    }

    public void setApkFileMD5(String apkFileMD5) {
        mApkFileMD5 = apkFileMD5;
    }

    public String getApkFileDir() {
        return mApkFileDir;
    }

    public void setApkFileDir(String apkFileDir) {
        mApkFileDir = apkFileDir;
    }

    public int getDownloadMethod() {
        return mDownloadMethod;
    }

    public void setDownloadMethod(int downloadMethod) {
        mDownloadMethod = downloadMethod;
    }

    public int getShowInstallCount() {
        return mShowInstallCount;
    }

    public void setShowInstallCount(int showInstallCount) {
        mShowInstallCount = showInstallCount;
    }

    public long getShowInstallTime() {
        return mShowInstallTime;
    }

    public void setShowInstallTime(long showInstallTime) {
        mShowInstallTime = showInstallTime;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    public void setExtInfo(String extInfo) {
        mExtInfo = extInfo;
    }

    public long getDownloadCompTime() {
        return mDownloadCompTime;
    }

    public void setDownloadCompTime(long downloadCompTime) {
        mDownloadCompTime = downloadCompTime;
    }

    public long getInstallTime() {
        return mInstallTime;
    }

    public void setInstallTime(long installTime) {
        mInstallTime = installTime;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        mSaveTime = saveTime;
    }

    public ZZAdEntity getZZAdEntity() {
        // Parses only when nothing is cached and there is JSON to read; with empty mExtInfo the
        // method returns null.
        if (null == mZZAdEntity && !TextUtils.isEmpty(mExtInfo)) {
            try {
                mZZAdEntity = ZZAdEntity.parseJsonObjectForDB(new JSONObject(mExtInfo));

                // The record's own package name overrides whatever the JSON carried, so a name set
                // after conversion still reaches the rebuilt entity.
                if (!TextUtils.isEmpty(mPackageName)) {
                    mZZAdEntity.setPackageName(mPackageName);
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        return mZZAdEntity;
    }

    /**
     * Returns null for a null entity. The passed entity is not cached on the new model, so a later
     * getZZAdEntity returns a fresh object parsed from mExtInfo.
     */
    public static AdAppInfoModel conversionZZAdEntity(ZZAdEntity mZZAdEntity) {
        if (null == mZZAdEntity) {
            return null;
        }

        AdAppInfoModel tempModel = new AdAppInfoModel();
        tempModel.setDspId(mZZAdEntity.getDspId());
        tempModel.setPackageName(mZZAdEntity.getPackageName());
        tempModel.setDownloadUrl(mZZAdEntity.getDownloadUrl());
        // Stores the entity in its database JSON form as text, the same form getZZAdEntity reads
        // back with parseJsonObjectForDB.
        tempModel.setExtInfo(StringUtils.toString(ZZAdEntity.generateJsonObjectToDB(mZZAdEntity)));
        // Both completion times start at 0. The id, download id, download method, install-prompt
        // fields and save time also keep their Java defaults until set elsewhere.
        tempModel.setDownloadCompTime(0);
        tempModel.setInstallTime(0);

        return tempModel;
    }

}
