/*
 * Parses the DSP's pull reply and converts its ads into the SDK's common ZZAdEntity form.
 * parseJsonObject stores the state code and the ad list from "rows". generateZZAdEntityList then
 * maps each ad's fields, picks an image by DSP type, derives an action type from the ad type, and
 * attaches event-reporting URLs. Those URLs come from one event parameter object per ad, built by
 * QiJiManager.createEventParame, whose state code is rewritten before each URL is made.
 */
package com.zz.sdk.core.common.dsp.qiji.response;

import android.content.Context;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.qiji.QiJiManager;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QiJiResponseEntity extends BaseResponseEntity {

    /** 广告类型: 在浏览器中打开 **/
    public static final int AD_TYPE_BROWSER = 2;

    /** 广告类型: 下载 **/
    public static final int AD_TYPE_DOWNLOAD = 3;

    /** 响应状态码 **/
    private int mState;

    /** 广告列表信息 **/
    private List<QiJiAdInfoEntity> mAdInfoList;

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public List<QiJiAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<QiJiAdInfoEntity> adInfoList) {
        mAdInfoList = adInfoList;
    }

    /**
     * A null input leaves the entity untouched. The state becomes -1 when missing. The ad list is
     * replaced only when "rows" exists, so a reply without it keeps any list set earlier, and an
     * empty rows array stores null.
     */
    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        
        setState(jsonObject.optInt("state", -1));
        if (jsonObject.has("rows")) {
            setAdInfoList(QiJiAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("rows")));
        }
    }

    /**
     * Returns null, not an empty list, when context or config is null or no ads were parsed.
     * Otherwise it returns one entity per non-null ad, in reply order.
     */
    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context,
            DspConfigInfoEntity dspConfigInfoEntity) {
        List<ZZAdEntity> zzAdInfoList = null;
        if (context == null || dspConfigInfoEntity == null) {
            LogUtils.e("DSP",
                    "<DSP拉取>根据麒迹响应广告对象生成ZZAdEntity对象失败, Context[" + context
                    + "]或Dsp配置信息对象[" + dspConfigInfoEntity + "]为空.");
            return zzAdInfoList;
        }
        
        if (mAdInfoList == null || mAdInfoList.isEmpty()) {
            LogUtils.e("DSP",
                    "<DSP拉取>根据麒迹响应广告对象生成ZZAdEntity对象失败, 麒迹响应广告数据为空.");
            return zzAdInfoList;
        }
        
        zzAdInfoList = new ArrayList<ZZAdEntity>();
        ZZAdEntity zzAdEntity = null;
        String imgUrl = "";
        String eventUrl = null;
        JSONObject eventParameJson = null;
        
        for (final QiJiAdInfoEntity adInfoEntity : mAdInfoList) {
            if (adInfoEntity == null) {
                continue;
            }
            
            zzAdEntity = new ZZAdEntity();
            zzAdEntity.setAdId(adInfoEntity.getAdId());
            zzAdEntity.setActionType(getActionType(adInfoEntity.getAdType()));
            zzAdEntity.setTitle(adInfoEntity.getApkName());
            zzAdEntity.setDesc(adInfoEntity.getMessage());
            // QiJiAdInfoEntity carries no size or version code, so -1 is stored for each, and the
            // HTML is empty.
            zzAdEntity.setWidth(-1);
            zzAdEntity.setHeight(-1);
            zzAdEntity.setIconUrl(adInfoEntity.getIconUrl());
            zzAdEntity.setPackageName(adInfoEntity.getApkPackageName());
            zzAdEntity.setVersionCode(-1);
            zzAdEntity.setHtml("");
            zzAdEntity.setDetailUrl(adInfoEntity.getLinkUrl());
            zzAdEntity.setDownloadUrl(adInfoEntity.getApkUrl());
            zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);
            // Reset for each ad, so a DSP type outside 1 to 4 gives an empty image URL instead of
            // the previous ad's.
            imgUrl = "";
            // 根据DSP类型选择广告图片
            switch(dspConfigInfoEntity.getDspType()) {
            case 2:
            case 3:
                imgUrl = adInfoEntity.getCImageUrl();
                break;
            case 1:
            case 4:
                imgUrl = adInfoEntity.getBImageUrl();
                break;
            }
            zzAdEntity.setImgUrl(imgUrl);
            // Runs after the image URL is set, passing -1 and the filled entity to the inherited
            // getViewType.
            zzAdEntity.setViewType(getViewType(-1, zzAdEntity, dspConfigInfoEntity));
            
            eventUrl = dspConfigInfoEntity.getEventUrl();
            // One parameter object is built per ad with state 2006. createEventUrl rewrites that
            // state before building each URL, so every list below gets its own code.
            eventParameJson = QiJiManager.createEventParame(
                    context, adInfoEntity, dspConfigInfoEntity, "2006");
            zzAdEntity.setEventShowUrlList(
                    createEventUrl(eventUrl, eventParameJson, "2006"));
            zzAdEntity.setEventClickUrlList(
                    createEventUrl(eventUrl, eventParameJson, "4001"));
            // Open and start-download events get no URLs.
            zzAdEntity.setEventOpenUrlList(null);
            zzAdEntity.setEventStartDownloadUrlList(null);
            zzAdEntity.setEventDownloadSuccessUrlList(
                    createEventUrl(eventUrl, eventParameJson, "2001"));
            zzAdEntity.setEventInstallSuccessUrlList(
                    createEventUrl(eventUrl, eventParameJson, "2002"));
            zzAdEntity.setEventActiveUrlList(
                    createEventUrl(eventUrl, eventParameJson, "2003"));
            
            zzAdInfoList.add(zzAdEntity);
        }
        
        return zzAdInfoList;
    }

    /**
     * Ad types 3 and 1 give action 3, type 2 gives 2, and everything else, including the -1
     * default for a missing adtype, gives 0.
     */
    private static int getActionType(int adType) {
        switch(adType) {
        case AD_TYPE_DOWNLOAD:
        case 1:
            return 3;
        case AD_TYPE_BROWSER:
            return 2;
        default:
            return 0;
        }
    }
    
    /**
     * Writes advertState into the shared parameter object, inside "a" when present, then
     * serializes it at once. Serializing right away keeps each URL's state distinct even though
     * the same object is reused for every event of an ad.
     */
    private static List<String> createEventUrl(String eventUrl, JSONObject eventParameJson,
            String advertState) {
        final List<String> eventUrlList = new ArrayList<String>();
        try {
            if (eventParameJson.has("a")) {
                try {
                    // If "a" holds something other than an object, optJSONObject gives null and
                    // the put throws. The catch then writes the state at the top level instead.
                    eventParameJson.optJSONObject("a").put("advert_state", advertState);
                } catch (Throwable e) {
                    LogUtils.printStackTrace(e);
                    eventParameJson.put("advert_state", advertState);
                }
            } else {
                eventParameJson.put("advert_state", advertState);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        // Returns a one-element list even when setting the state failed.
        eventUrlList.add(StatisticsUtils.createEventUrlForPost(eventUrl, StringUtils.toString(eventParameJson)));
        
        return eventUrlList;
    }
}
