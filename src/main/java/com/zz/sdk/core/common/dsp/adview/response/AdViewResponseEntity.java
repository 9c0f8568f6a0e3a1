/*
 * Converts an AdView ad-service JSON response into the SDK's ad entities. parseJsonObject stores
 * the items of the "ad" array. generateZZAdEntityList then maps each stored item through
 * generateZZAdEntity, so it returns null until a response carrying "ad" has been parsed. Each
 * entity is first filled from the basic ad fields. Non-empty native fields then override them, and
 * the action type and view type are derived from the AdView codes.
 */
package com.zz.sdk.core.common.dsp.adview.response;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * AdView广告API服务 响应实体类, 广告列表位于响应的"ad"节点.
 */
public class AdViewResponseEntity extends BaseResponseEntity {

    /**
     * Stays null until a parsed response contains "ad". A later response without that key leaves
     * the earlier list in place.
     */
    private List<AdViewAdInfoEntity> mAdInfoList;

    /**
     * 有"ad"节点时解析广告列表, 否则保留原列表.
     */
    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("ad")) {
            // If "ad" exists but is not an array, optJSONArray yields null, and that null is what
            // gets passed to parseJsonArray.
            mAdInfoList = AdViewAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("ad"));
        }
    }

    /**
     * 配置信息为空或无广告时返回null.
     */
    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        // Both failure branches return null rather than an empty list, so callers must null-check
        // the result.
        List<ZZAdEntity> zzAdEntityList = null;
        if (dspConfigInfoEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>根据AdView广告响应对象生成ZZAdEntity对象失败, Dsp配置信息对象为空.");
        } else if (mAdInfoList == null || mAdInfoList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据AdView广告响应对象生成ZZAdEntity对象失败, 广告信息列表为空.");
        } else {
            zzAdEntityList = new ArrayList<ZZAdEntity>();
            for (AdViewAdInfoEntity adInfoEntity : mAdInfoList) {
                // Produces one entity per parsed item, in the same order as the response array.
                zzAdEntityList.add(generateZZAdEntity(adInfoEntity, dspConfigInfoEntity));
            }
        }
        return zzAdEntityList;
    }

    /**
     * 根据AdView广告信息生成ZZAdEntity对象, 原生(native)信息中不为空的内容优先.
     */
    private static ZZAdEntity generateZZAdEntity(AdViewAdInfoEntity adInfoEntity, DspConfigInfoEntity dspConfigInfoEntity) {
        ZZAdEntity zzAdEntity = new ZZAdEntity();

        // AdView广告无单独的广告Id, 使用广告位Id
        zzAdEntity.setAdId(adInfoEntity.getPosId());
        zzAdEntity.setActionType(getActionType(adInfoEntity));
        zzAdEntity.setTitle(adInfoEntity.getTitle());
        zzAdEntity.setDesc(adInfoEntity.getContent());
        zzAdEntity.setIconUrl(adInfoEntity.getIconUrl());
        // The first picture URL is only a default; a non-empty native image below replaces it.
        List<String> picUrlList = adInfoEntity.getPicUrlList();
        if (picUrlList != null && !picUrlList.isEmpty()) {
            zzAdEntity.setImgUrl(picUrlList.get(0));
        }
        // 广告尺寸, 格式: 宽x高
        String[] sizeArray = StringUtils.toString(adInfoEntity.getSize()).split("[xX*]");
        if (sizeArray.length == 2) {
            zzAdEntity.setWidth(StringUtils.toInteger(sizeArray[0], 0));
            zzAdEntity.setHeight(StringUtils.toInteger(sizeArray[1], 0));
        }

        AdViewNativeEntity nativeEntity = adInfoEntity.getNative();
        if (nativeEntity != null) {
            if (!TextUtils.isEmpty(nativeEntity.getTitle())) {
                zzAdEntity.setTitle(nativeEntity.getTitle());
            }
            if (!TextUtils.isEmpty(nativeEntity.getDesc())) {
                zzAdEntity.setDesc(nativeEntity.getDesc());
            }
            // Unlike title and description, the click text is copied without an emptiness check,
            // so an empty native value is stored as is.
            zzAdEntity.setClickText(nativeEntity.getClickBtnText());
            if (nativeEntity.getIcon() != null && !TextUtils.isEmpty(nativeEntity.getIcon().getUrl())) {
                zzAdEntity.setIconUrl(nativeEntity.getIcon().getUrl());
            }
            List<AdViewImageEntity> imageList = nativeEntity.getImageList();
            // Only a first native image with a non-empty URL is used. Its width and height then
            // overwrite any size parsed from the size string.
            if (imageList != null && !imageList.isEmpty() && !TextUtils.isEmpty(imageList.get(0).getUrl())) {
                zzAdEntity.setImgUrl(imageList.get(0).getUrl());
                zzAdEntity.setWidth(imageList.get(0).getWidth());
                zzAdEntity.setHeight(imageList.get(0).getHeight());
            }
        }

        zzAdEntity.setHtml(adInfoEntity.getHtmlCode());
        zzAdEntity.setDeepLink(adInfoEntity.getDeepLinkUrl());
        zzAdEntity.setDetailUrl(adInfoEntity.getDetailUrl());
        // 下载类(含二次请求)广告的落地页链接即下载(二次请求)链接
        if (adInfoEntity.getActionType() == AdViewAdInfoEntity.ACTION_TYPE_DOWNLOAD) {
            zzAdEntity.setDownloadUrl(adInfoEntity.getDetailUrl());
        }
        // getViewType receives the partly filled entity, so this call stays after the content,
        // image and size fields have been set.
        zzAdEntity.setViewType(getViewType(convCreativeType(adInfoEntity.getCreativeType()), zzAdEntity, dspConfigInfoEntity));
        zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);

        // The tracking URL collections for show, click, download, install and activation are
        // handed over from the parsed ad unchanged.
        zzAdEntity.setEventShowUrlMap(adInfoEntity.getShowUrlMap());
        zzAdEntity.setEventClickUrlList(adInfoEntity.getClickUrlList());
        zzAdEntity.setEventStartDownloadUrlList(adInfoEntity.getDownStartUrlList());
        zzAdEntity.setEventDownloadSuccessUrlList(adInfoEntity.getDownSuccUrlList());
        zzAdEntity.setEventInstallSuccessUrlList(adInfoEntity.getInstallSuccUrlList());
        zzAdEntity.setEventActiveUrlList(adInfoEntity.getActiveUrlList());

        return zzAdEntity;
    }

    /**
     * 获取广告行为类型: 浏览器打开→2; 下载→3, 其中altype为1(广点通二跳链接)→4(二次请求); 其它→0.
     */
    private static int getActionType(AdViewAdInfoEntity adInfoEntity) {
        // For example, a download ad with alType 2 gives 3, the same ad with alType 1 gives 4, and
        // any action type other than browser or download stays 0.
        int actionType = 0;
        if (adInfoEntity.getActionType() == AdViewAdInfoEntity.ACTION_TYPE_BROWER) {
            actionType = 2;
        } else if (adInfoEntity.getActionType() == AdViewAdInfoEntity.ACTION_TYPE_DOWNLOAD) {
            actionType = (adInfoEntity.getAlType() == 1) ? 4 : 3;
        }
        return actionType;
    }

    /**
     * 将AdView创意类型转换为SDK创意类型, 未知类型返回CREATIVE_TYPE_UNKNOWN.
     */
    private static int convCreativeType(int adViewCreativeType) {
        int creativeType = CREATIVE_TYPE_UNKNOWN;
        switch (adViewCreativeType) {
            case AdViewAdInfoEntity.CREATIVE_TYPE_BANNER_IMAGE:
                creativeType = CREATIVE_TYPE_BANNER_IMAGE;
                break;
            case AdViewAdInfoEntity.CREATIVE_TYPE_TEXT:
                creativeType = CREATIVE_TYPE_TEXT;
                break;
            case AdViewAdInfoEntity.CREATIVE_TYPE_IMAGE_TEXT:
                creativeType = CREATIVE_TYPE_IMAGE_TEXT;
                break;
            case AdViewAdInfoEntity.CREATIVE_TYPE_INTERSTITIAL_IMAGE:
                creativeType = CREATIVE_TYPE_INTERSTITIAL_IMAGE;
                break;
            case AdViewAdInfoEntity.CREATIVE_TYPE_HTML:
                creativeType = CREATIVE_TYPE_HTML;
                break;
            case AdViewAdInfoEntity.CREATIVE_TYPE_OPENING_IMAGE:
                creativeType = CREATIVE_TYPE_OPENING_IMAGE;
                break;
            case AdViewAdInfoEntity.CREATIVE_TYPE_NATIVE:
                creativeType = CREATIVE_TYPE_NATIVE;
                break;
            // Any AdView code not listed keeps the CREATIVE_TYPE_UNKNOWN value set before the
            // switch.
            default:
                break;
        }
        return creativeType;
    }
}
