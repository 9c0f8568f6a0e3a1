/*
 * Parses the SSP ad API response and turns each ad into the SDK's ZZAdEntity. parseJsonObject
 * stores the "data" array as SSPAdInfoEntity objects in mAdInfoList. generateZZAdEntityList must
 * run afterwards because it reads that list, converting each entry through generateZZAdEntity. The
 * conversion copies fields one for one, maps interaction and creative types through getActionType
 * and convCreativeType, and copies the tracking URL lists.
 */
package com.zz.sdk.core.common.dsp.ssp.response;

import android.content.Context;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * SSP广告API服务 响应实体类.
 * 
 * 
 */
public class SSPResponseEntity extends BaseResponseEntity {

    /**
     * Null until parseJsonObject sees a "data" array with at least one element.
     */
    private List<SSPAdInfoEntity>  mAdInfoList;


    public List<SSPAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<SSPAdInfoEntity> adInfoList) {
        this.mAdInfoList = adInfoList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        
        // When "data" is absent the list is left as it was; when it is present but empty or not an
        // array, parseJsonArray sets it to null.
        if (jsonObject.has("data")) {
            setAdInfoList(SSPAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("data")));
        }
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity configInfo) {
        
        List<ZZAdEntity> list = null;
        
        // Logs and returns null, not an empty list, when nothing was parsed.
        if (mAdInfoList == null || mAdInfoList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据爱告SSP响应广告对象生成ZZAdEntity对象失败, 爱告SSP响应广告列表为空.");
            return list;
        }
        
        list = new ArrayList<ZZAdEntity>();
        
        for (SSPAdInfoEntity adInfoEntity : mAdInfoList) {
            ZZAdEntity zzAdEntity = generateZZAdEntity(adInfoEntity, configInfo);
            if (zzAdEntity != null) {
                list.add(zzAdEntity);
            }
        }
        
        return list;
    }

    private static ZZAdEntity generateZZAdEntity(SSPAdInfoEntity adInfoEntity, DspConfigInfoEntity configInfo) {
        if (adInfoEntity == null) {
            return null;
        }
        
        ZZAdEntity zzAdEntity = new ZZAdEntity();
        
        zzAdEntity.setAdId(adInfoEntity.getAdId());
        zzAdEntity.setActionType(getActionType(adInfoEntity.getInteractionType()));
        zzAdEntity.setTitle(adInfoEntity.getTitle());
        zzAdEntity.setDesc(adInfoEntity.getDescription());
        zzAdEntity.setImgUrl(adInfoEntity.getImgUrl());
        zzAdEntity.setWidth(adInfoEntity.getWidth());
        zzAdEntity.setHeight(adInfoEntity.getHeight());
        zzAdEntity.setIconUrl(adInfoEntity.getIconSrc());
        zzAdEntity.setPackageName(adInfoEntity.getPackageName());
        // The SSP response has no version code field, so it is always set to -1.
        zzAdEntity.setVersionCode(-1);
        zzAdEntity.setHtml(adInfoEntity.getHtmlContant());
        zzAdEntity.setDetailUrl(adInfoEntity.getTargetUrl());
        zzAdEntity.setDeepLink(adInfoEntity.getDeepLinkUrl());
        zzAdEntity.setDownloadUrl(adInfoEntity.getDownloadUrl());
        // The raw creative type is converted first (for example 3 becomes 10), and the entity
        // passed in already carries the fields set above.
        zzAdEntity.setViewType(getViewType(adInfoEntity.getAdType(), convCreativeType(adInfoEntity.getCreativeType()), zzAdEntity, configInfo));
        zzAdEntity.setDspConfigInfo(configInfo);
        zzAdEntity.setSubDspId(adInfoEntity.getSubDspId());
        zzAdEntity.setSubDspAppId(adInfoEntity.getSubDspAppId());
        zzAdEntity.setAdxDspId(adInfoEntity.getAdxDspId());
        zzAdEntity.setAdxDspPkgName(adInfoEntity.getAdxDspPkgName());
        zzAdEntity.setReplaceWebViewPkgName(adInfoEntity.isReplaceWebViewPkgName());
        
        SSPEventTrackEntity eventTrackEntity = adInfoEntity.getTracking();
        // When an ad has no tracking object, none of the event lists are set on the ZZAdEntity.
        if (eventTrackEntity != null) {
            zzAdEntity.setEventShowUrlList(eventTrackEntity.getShowUrlList());
            zzAdEntity.setEventClickUrlList(eventTrackEntity.getClickUrlList());
            zzAdEntity.setEventClickDeepLinkUrlList(eventTrackEntity.getDeepLinkClickUrlList());
            // The SSP "OPEN" list is not used as the open-event list; it is routed to the
            // active-event list below, and the open-event list is set to null.
            zzAdEntity.setEventOpenUrlList(null);
            zzAdEntity.setEventStartDownloadUrlList(eventTrackEntity.getDownloadUrlList());
            zzAdEntity.setEventDownloadSuccessUrlList(eventTrackEntity.getDownloadComplUrlList());
            zzAdEntity.setEventStartInstallUrlList(eventTrackEntity.getStartInstallUrlList());
            zzAdEntity.setEventInstallSuccessUrlList(eventTrackEntity.getInstallSuccessUrlList());
            zzAdEntity.setEventActiveUrlList(eventTrackEntity.getOpenUrlList());
            zzAdEntity.setEventDSecondReqUrlList(eventTrackEntity.getEventDSecondReqUrlList());
            zzAdEntity.setEventDSecondReqFailUrlList(eventTrackEntity.getEventDSecondReqFailUrlList());
            zzAdEntity.setEventDSecondReqSuccessUrlList(eventTrackEntity.getEventDSecondReqSuccessUrlList());
        }
        
        return zzAdEntity;
    }



    // Maps the SSP interaction type to the SDK action type
    private static int getActionType(int interactionType) {
        // Examples: 1 gives 2, 2 gives 3, 3 gives 1, and 7 gives 4. A missing type (-1 from
        // parsing) or 0 falls to the default and gives 0.
        int result = 0;
        switch (interactionType) {
        case SSPAdInfoEntity.INTERACTION_TYPE_BROWSER:
            result = 2;
            break;
        case SSPAdInfoEntity.INTERACTION_TYPE_DOWNLOAD:
            result = 3;
            break;
        case SSPAdInfoEntity.INTERACTION_TYPE_APP:
            result = 1;
            break;
        case SSPAdInfoEntity.INTERACTION_TYPE_DOWN_SECOND_REQ:
            result = 4;
            break;
        default:
            break;
        }
        return result;
    }



    /**
     * Converts the SSP creative code to the SDK's value: 1 gives 1, 2 gives 20, 3 gives 10 and 6
     * gives 30. Any other value, including -1 for a missing key, gives -1.
     */
    private static int convCreativeType(int dspCreativeType) {
        int creativeType = -1;
        switch (dspCreativeType) {
        case 1:
            creativeType = 1;
            break;
        case 2:
            creativeType = 20;
            break;
        case 3:
            creativeType = 10;
            break;
        case 6:
            creativeType = 30;
            break;
        default:
            break;
        }
        return creativeType;
    }
    
}
