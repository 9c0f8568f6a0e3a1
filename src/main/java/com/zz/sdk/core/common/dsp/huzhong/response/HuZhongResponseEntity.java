/*
 * Turns one parsed ad-response JSON into a list of SDK ad objects. parseJsonObject reads the
 * optional ext.use_clickid flag and the ad array into mAdInfoList, and every parsed ad is tagged
 * with that flag. generateZZAdEntityList then maps each stored ad through generateZZAdEntity,
 * which copies fields, picks the icon, HTML or image slot by mime, and converts the action and
 * creative codes. mAdInfoList is the only state the two steps share, so parseJsonObject (or
 * setAdInfoList) must run first for any ads to come out.
 */
package com.zz.sdk.core.common.dsp.huzhong.response;

import android.content.Context;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HuZhongResponseEntity extends BaseResponseEntity {

    /**
     * 广告信息列表
     */
    private List<HuZhongAdInfoEntity> mAdInfoList;

    public List<HuZhongAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<HuZhongAdInfoEntity> adInfoList) {
        this.mAdInfoList = adInfoList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject != null) {

            // 是否二跳
            boolean isSecondReq = false;
            // The flag stays false when ext is missing or not an object, or when use_clickid is
            // anything but 1; e.g. use_clickid 2 still gives false.
            if (jsonObject.has("ext")) {
                JSONObject extJSONObj = jsonObject.optJSONObject("ext");
                if (extJSONObj != null) {
                    isSecondReq = (1 == extJSONObj.optInt("use_clickid", 0));
                }
            }

            // Without an ad key the list keeps its previous value, so on a fresh instance it stays
            // null and generateZZAdEntityList later returns null.
            if (jsonObject.has("ad")) {
                setAdInfoList(HuZhongAdInfoEntity.parseJsonArray(
                        jsonObject.optJSONArray("ad"), isSecondReq));
            }
        }
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfoEntity) {

        // Returns null, not an empty list, when the config is null or no ads were parsed; null
        // list elements convert to null and are skipped, so the result can still be empty.
        List<ZZAdEntity> zzAdEntityList = null;

        if (null == dspConfigInfoEntity) {
            LogUtils.e("DSP", "<DSP拉取>根据互众广告响应对象生成ZZAdEntity对象失败, Dsp配置信息对象["
                    + dspConfigInfoEntity + "]为空.");
        }
        else if (mAdInfoList == null || mAdInfoList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据互众广告响应对象生成ZZAdEntity对象失败, 广告信息列表为空.");
        }
        else {

            zzAdEntityList = new ArrayList<ZZAdEntity>();

            for (HuZhongAdInfoEntity huZhongAdInfoEntity : mAdInfoList) {
                ZZAdEntity zzAdEntity = generateZZAdEntity(context, huZhongAdInfoEntity, dspConfigInfoEntity);
                if (zzAdEntity != null) {
                    zzAdEntityList.add(zzAdEntity);
                }
            }
        }

        return zzAdEntityList;
    }

    /**
     * 根据互众的广告信息对象生成ZZAdEntity对象
     */
    private static ZZAdEntity generateZZAdEntity(Context context,
            HuZhongAdInfoEntity huZhongAdInfoEntity, DspConfigInfoEntity dspConfigInfoEntity) {
        ZZAdEntity zzAdEntity = null;

        if (huZhongAdInfoEntity == null || null == dspConfigInfoEntity) {
            LogUtils.e("DSP",
                    "<DSP拉取>根据互众响应广告对象生成ZZAdEntity对象失败, 互众广告信息对象[" + huZhongAdInfoEntity + "]"
                            + "或Dsp配置信息对象[" + dspConfigInfoEntity + "]为空.");
        }
        else {
            zzAdEntity = new ZZAdEntity();

            zzAdEntity.setAdId(huZhongAdInfoEntity.getAdId());
            // The action code depends on both the ad's own code and the second-request flag set
            // during parsing; see getActionType.
            zzAdEntity.setActionType(getActionType(huZhongAdInfoEntity.getActionType(),
                    huZhongAdInfoEntity.isSecondReq()));
            // Exactly one slot receives src: icon is tested first, then HTML, and any other mime
            // falls through to the image URL.
            if (HuZhongAdInfoEntity.isIcon(huZhongAdInfoEntity.getMime())) {
                zzAdEntity.setIconUrl(huZhongAdInfoEntity.getSrc());
            }
            else if (HuZhongAdInfoEntity.isHtml(huZhongAdInfoEntity.getMime())) {
                zzAdEntity.setHtml(huZhongAdInfoEntity.getSrc());
            }
            else {
                zzAdEntity.setImgUrl(huZhongAdInfoEntity.getSrc());
            }

            zzAdEntity.setTitle(huZhongAdInfoEntity.getTitle());
            zzAdEntity.setDesc(huZhongAdInfoEntity.getDesc());
            zzAdEntity.setWidth(huZhongAdInfoEntity.getWidth());
            zzAdEntity.setHeight(huZhongAdInfoEntity.getHeight());
            // Package name falls back to an empty string when the ad carries no app info.
            zzAdEntity.setPackageName(
                    huZhongAdInfoEntity.getAppInfo() != null ? huZhongAdInfoEntity.getAppInfo().getPackageName() : "");
            zzAdEntity.setDetailUrl(huZhongAdInfoEntity.getDetailUrl());
            zzAdEntity.setDeepLink(huZhongAdInfoEntity.getDeepLinkUrl());
            zzAdEntity.setDownloadUrl(huZhongAdInfoEntity.getDetailUrl());
            // The view type is chosen after the other fields are filled, because the partly built
            // entity is passed in along with the converted creative code.
            zzAdEntity.setViewType(getViewType(convCreativeType(huZhongAdInfoEntity.getMime()), zzAdEntity,
                    dspConfigInfoEntity));

            zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);

            // Show, click, deep-link, download and install tracking URLs are taken straight from
            // the parsed ad's getters.
            zzAdEntity.setEventShowUrlMap(huZhongAdInfoEntity.getShowUrlMap());
            zzAdEntity.setEventClickUrlList(huZhongAdInfoEntity.getClickUrlList());
            zzAdEntity.setEventClickDeepLinkUrlList(huZhongAdInfoEntity.getClickDeepLinkUrlList());
            zzAdEntity.setEventStartDownloadUrlList(huZhongAdInfoEntity.getDownStartUrlList());
            zzAdEntity.setEventDownloadSuccessUrlList(huZhongAdInfoEntity.getDownSuccUrlList());
            zzAdEntity.setEventStartInstallUrlList(huZhongAdInfoEntity.getInstallStartUrlList());
            zzAdEntity.setEventInstallSuccessUrlList(huZhongAdInfoEntity.getInstallSuccUrlList());
        }

        return zzAdEntity;
    }

    /**
     * 转换创意类型
     */
    private static int convCreativeType(String mime) {
        // Tests run image, icon, text, HTML in that order, so the first match wins; e.g. an icon
        // mime gives 10 and a mime matching none gives -1.
        return HuZhongAdInfoEntity.isImage(mime) ? 20
                : (HuZhongAdInfoEntity.isIcon(mime) ? 10
                        : (HuZhongAdInfoEntity.isTxt(mime) ? 1
                                : (HuZhongAdInfoEntity.isHtml(mime) ? 30
                                        : -1)));
    }

    /**
     * 获取广告行为类型(目标行为)
     */
    private static int getActionType(int actionType, boolean isSecondReq) {
        // Code 0 becomes 4 when the response set use_clickid to 1 and 3 otherwise; code 1 stays 1;
        // any other code, e.g. 2, becomes 0.
        return 0 == actionType ?
                (isSecondReq ? 4
                        : 3)
                : (1 == actionType ? 1
                        : 0);
    }
}
