/*
 * Parses a DSP ad response and turns its ad items into ZZAdEntity objects. parseJsonObject must
 * run first: it fills the header fields, and it fills mAdInfoList through
 * BaiDuAdInfoEntity.parseJsonArray. generateZZAdEntityList then maps each item through
 * generateZZAdEntity, which picks the image, size and icon by DSP type and by which pictures are
 * present. Tracking URLs are made by createEventUrl, which joins the item's download URL with a
 * parameter buffer from BaiDuMananger.createRequestParam. Every createEventUrl call works on its
 * own copy of that buffer.
 */
package com.zz.sdk.core.common.dsp.baidu.response;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.baidu.BaiDuMananger;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaiDuResponseEntity extends BaseResponseEntity {

    /**
     * 返回此广位返回广告条数 (Integer)
     */
    private int mCount;

    /**
     * 用于区分新老状态, 在处理 "创建来源"、"防重复投放"时有用, 取值范围是1~7
     */
    private int mFlag;

    /**
     * 1, 表示拉取的是list流内模板广告
     */
    private int mChannelType;

    /**
     * 结束标记, 0 - 请求服务端正常 1 - 请求服务端参数异常
     */
    private int mEndMark;

    /**
     * 请求请求日志ID
     */
    private String mLogId;

    /**
     * 模板类型: 1-大图模板; 2-微信文章
     */
    private String mThemeType;

    /**
     * 广告色值, 扩展字段, 可供业务方使用
     */
    private String mAdColor;

    /**
     * 广告内容信息
     */
    private List<BaiDuAdInfoEntity> mAdInfoList;

    public int getCount() {
        return mCount;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public int getChannelType() {
        return mChannelType;
    }

    public void setChannelType(int mChannelType) {
        this.mChannelType = mChannelType;
    }

    public int getEndMark() {
        return mEndMark;
    }

    public void setEndMark(int mEndMark) {
        this.mEndMark = mEndMark;
    }

    public String getLogId() {
        return mLogId;
    }

    public void setLogId(String mLogId) {
        this.mLogId = mLogId;
    }

    public String getThemeType() {
        return mThemeType;
    }

    public void setThemeType(String mThemeType) {
        this.mThemeType = mThemeType;
    }

    public String getAdColor() {
        return mAdColor;
    }

    public void setAdColor(String mAdColor) {
        this.mAdColor = mAdColor;
    }

    public List<BaiDuAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<BaiDuAdInfoEntity> mAdInfoList) {
        this.mAdInfoList = mAdInfoList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // Does nothing for a null input. Missing integer header fields become 0. mAdInfoList is
        // replaced only when the key list exists. If list is present but is not an array,
        // optJSONArray yields null and the list becomes null. If the key is absent, the earlier
        // value stays.
        if(null != jsonObject){
            setCount(jsonObject.optInt("count", 0));
            setFlag(jsonObject.optInt("flag", 0));
            setChannelType(jsonObject.optInt("channel_type", 0));
            setEndMark(jsonObject.optInt("end_mark", 0));
            setLogId(JSONUtils.optString(jsonObject, "log_id"));
            setThemeType(JSONUtils.optString(jsonObject, "theme_type"));
            setAdColor(JSONUtils.optString(jsonObject, "ad_color"));
            if(jsonObject.has("list")){
                setAdInfoList(BaiDuAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("list")));
            }
        }
    }

    /**
     * 生成ZZAdEntity广告集合对象
     */
    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfoEntity){
        // Logs and returns null when the config is null or there are no ad items. Otherwise it
        // returns one ZZAdEntity per item and skips any null from generateZZAdEntity. Since the
        // config is already checked here, a null can only come from a null item in the list.
        List<ZZAdEntity> zzAdEntityList = null;
        if(dspConfigInfoEntity == null){
            LogUtils.e("DSP", "<DSP拉取>根据百度广告响应对象生成ZZAdEntity对象失败, Dsp配置信息对象[" + dspConfigInfoEntity + "]为空.");
        } else if(mAdInfoList == null || mAdInfoList.isEmpty()){
            LogUtils.e("DSP", "<DSP拉取>根据百度广告响应对象生成ZZAdEntity对象失败, 广告信息列表为空.");
        } else {
            zzAdEntityList = new ArrayList<>();
            for(BaiDuAdInfoEntity baiDuAdInfoEntity : mAdInfoList){
                ZZAdEntity zzAdEntity = generateZZAdEntity(context, baiDuAdInfoEntity, dspConfigInfoEntity);
                if(zzAdEntity != null){
                    zzAdEntityList.add(zzAdEntity);
                }
            }
        }
        return zzAdEntityList;
    }

    /**
     * 生成ZZAdEntity广告对象
     */
    private static ZZAdEntity generateZZAdEntity(Context context, BaiDuAdInfoEntity baiDuAdInfoEntity, DspConfigInfoEntity dspConfigInfoEntity){
        ZZAdEntity zzAdEntity = null;
        // Returns null only when either argument is null. Otherwise the item's app key becomes the
        // ad id, and its name and comment become the title and description.
        if(baiDuAdInfoEntity == null || dspConfigInfoEntity == null){
            LogUtils.e("DSP", "<DSP拉取>根据百度响应广告对象生成ZZAdEntity对象失败, 百度广告信息对象[" + baiDuAdInfoEntity + "]或" +
                    "Dsp配置信息对象[" + dspConfigInfoEntity + "]为空.");
        } else {
            zzAdEntity = new ZZAdEntity();
            
            zzAdEntity.setAdId(baiDuAdInfoEntity.getAppKey());
            zzAdEntity.setActionType(3);
            
            zzAdEntity.setTitle(baiDuAdInfoEntity.getAppName());

            zzAdEntity.setDesc(baiDuAdInfoEntity.getComment());
            
            // DSP type 1 takes banner pictures and every other type takes screen pictures. Within
            // each branch the large picture wins when non-empty; TextUtils.isEmpty treats null and
            // "" alike. Otherwise the small picture is used even if it is empty too. Each choice
            // sets fixed sizes: for type 1, banner1 present gives 828x341 and absent gives
            // 640x100.
            if(dspConfigInfoEntity.getDspType() == 1){
                if(!TextUtils.isEmpty(baiDuAdInfoEntity.getBannerBigPic())){
                    zzAdEntity.setImgUrl(baiDuAdInfoEntity.getBannerBigPic());
                    zzAdEntity.setWidth(828);
                    zzAdEntity.setHeight(341);
                } else {
                    zzAdEntity.setImgUrl(baiDuAdInfoEntity.getBannerPic());
                    zzAdEntity.setWidth(640);
                    zzAdEntity.setHeight(100);
                }
            } else {
                if(!TextUtils.isEmpty(baiDuAdInfoEntity.getScreenBigPic())){
                    zzAdEntity.setImgUrl(baiDuAdInfoEntity.getScreenBigPic());
                    zzAdEntity.setWidth(320);
                    zzAdEntity.setHeight(480);
                } else {
                    zzAdEntity.setImgUrl(baiDuAdInfoEntity.getScreenPic());
                    zzAdEntity.setWidth(600);
                    zzAdEntity.setHeight(500);
                }
            }

            String iconUrl;
            // Prefers the app icon and falls back to the small icon when app_icon is null or
            // empty; the fallback itself may still be empty.
            if(!TextUtils.isEmpty(baiDuAdInfoEntity.getAppIcon())){
                iconUrl = baiDuAdInfoEntity.getAppIcon();
            } else {
                iconUrl = baiDuAdInfoEntity.getIconSmall();
            }
            zzAdEntity.setIconUrl(iconUrl);
            
            zzAdEntity.setPackageName(baiDuAdInfoEntity.getAppPackageName());
            
            zzAdEntity.setVersionCode(baiDuAdInfoEntity.getVersionCode());
            
            // The detail URL is the item's real download URL, unchanged, while the download URL
            // set below is a tracking link built from download_url.
            zzAdEntity.setDetailUrl(baiDuAdInfoEntity.getRealDownloadUrl());
            
            zzAdEntity.setDeepLink("");
            
            // Built once and shared by the three createEventUrl calls below. Sharing works only
            // because createEventUrl appends to a copy, so from and down_complete added for one
            // link do not leak into the next.
            StringBuffer eventParamBuffer = BaiDuMananger.createRequestParam(context, dspConfigInfoEntity, "download_list", 2,
                    zzAdEntity.getTitle(), zzAdEntity.getAdId());
            List<String> downloadUrlList = createEventUrl(baiDuAdInfoEntity.getDownloadUrl(), eventParamBuffer, 0);
            // Takes the single URL that createEventUrl produces, or uses an empty string when
            // download_url was empty and no list came back.
            zzAdEntity.setDownloadUrl((downloadUrlList == null || downloadUrlList.isEmpty()) ? "" : downloadUrlList.get(0));
            
            zzAdEntity.setViewType(getViewType(-1, zzAdEntity, dspConfigInfoEntity));

            zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);

            // The show, click, open, start-download and active event lists stay null. Only
            // download success (down_complete=1) and install success (down_complete=2) get URLs.
            zzAdEntity.setEventShowUrlMap(null);

            zzAdEntity.setEventClickUrlList(null);

            zzAdEntity.setEventOpenUrlList(null);

            zzAdEntity.setEventStartDownloadUrlList(null);

            zzAdEntity.setEventDownloadSuccessUrlList(createEventUrl(baiDuAdInfoEntity.getDownloadUrl(), eventParamBuffer, 1));

            zzAdEntity.setEventInstallSuccessUrlList(createEventUrl(baiDuAdInfoEntity.getDownloadUrl(), eventParamBuffer, 2));

            zzAdEntity.setEventActiveUrlList(null);
        }
        return zzAdEntity;
    }

    /**
     * Returns null when downloadUrl is null or empty or the buffer is null; otherwise it returns a
     * one-element list. Appending to a copy leaves the caller's buffer unchanged. Example: status
     * 0 appends &from=lc&down_complete=0, while status 2 appends only &down_complete=2.
     * downloadUrl joined with that text is then passed to StatisticsUtils.createEventUrlForGet.
     */
    private static List<String> createEventUrl(String downloadUrl, StringBuffer paramBuffer, int downloadStatus){
        List<String> returnUrlList = null;
        if(!TextUtils.isEmpty(downloadUrl) && paramBuffer != null){
            StringBuffer returnParamBuffer = new StringBuffer(paramBuffer);
            returnUrlList = new ArrayList<>();
            if(downloadStatus == 0){
                returnParamBuffer.append("&").append("from=").append("lc");
            }
            returnParamBuffer.append("&").append("down_complete=").append(downloadStatus);
            String returnUrl = StatisticsUtils.createEventUrlForGet(downloadUrl + StringUtils.toString(returnParamBuffer));
            returnUrlList.add(returnUrl);
        }
        return returnUrlList;
    }

}
