/*
 * Turns a parsed 360 DSP JSON response into the SDK's common ZZAdEntity ads. parseJsonObject
 * stores the bid string and, when present, the "ads" array as slot objects. generateZZAdEntityList
 * then walks each slot and each of its creatives, and generateZZAdEntity copies title,
 * description, image, icon, package, link and event-tracking URLs into one ZZAdEntity per
 * creative. Small static helpers map the response's interaction, open and creative-type strings
 * onto the SDK's integer codes. The list step reads only the stored slot list, so parseJsonObject
 * must run first.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Dsp类型为360平台的 Dsp 广告响应数据对象
 */
public class Ad360ResponseEntity extends BaseResponseEntity {

    /**
     * 竞价标识
     */
    private String mBid;

    /**
     * 广告位列表
     */
    private List<Ad360AdSlotEntity> mAdsList;

    /**
     * 获取竞价标识
     *
     * @return 竞价标识
     */
    public String getBid() {
        return mBid;
    }

    /**
     * 设置竞价标识
     *
     * @param bid 竞价标识
     */
    public void setBid(String bid) {
        this.mBid = bid;
    }

    /**
     * 获取广告位列表
     *
     * @return 广告位列表
     */
    public List<Ad360AdSlotEntity> getAdsList() {
        return mAdsList;
    }

    /**
     * 设置广告位列表
     *
     * @param adsList 广告位列表
     */
    public void setAdsList(List<Ad360AdSlotEntity> adsList) {
        this.mAdsList = adsList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // A null object leaves both fields untouched, so a fresh entity parsed from null keeps a
        // null slot list and generateZZAdEntityList later returns null.
        if (null == jsonObject) {
            return;
        }

        // 竞价标识
        setBid(JSONUtils.optString(jsonObject, "bid"));

        // 广告位列表
        if (jsonObject.has("ads")) {
            // When the "ads" key is missing, the previous slot list is kept, which is null on a
            // fresh object; the bid, in contrast, is set again on every call.
            setAdsList(Ad360AdSlotEntity.parseJsonArray(jsonObject.optJSONArray("ads")));
        }
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(
            Context context,
            DspConfigInfoEntity dspConfigInfoEntity) {

        // Both early exits return null rather than an empty list, so callers must check for null;
        // an empty list can still come back when no slot yields a usable creative.
        if (null == dspConfigInfoEntity) {
            LogUtils.e(
                    "DSP",
                    "<DSP拉取>根据360响应广告对象生成ZZAdEntity对象失败, Dsp配置信息对象["
                            + dspConfigInfoEntity
                            + "]为空.");
            return null;
        }

        List<Ad360AdSlotEntity> adsList = getAdsList();
        if (null == adsList || adsList.isEmpty()) {
            LogUtils.e(
                    "DSP",
                    "<DSP拉取>根据360响应广告对象生成ZZAdEntity对象失败, " +
                            "360响应广告列表为空.");
            return null;
        }

        // Ads are flattened in slot order, then creative order, so two slots with three and two
        // creatives give up to five entries, each tagged with its own slot's adspaceId.
        List<ZZAdEntity> zzAdEntityList = new ArrayList<ZZAdEntity>();
        for (Ad360AdSlotEntity adSlotEntity : adsList) {
            List<Ad360CreativeEntity> creativeList = null;
            // A null slot leaves creativeList null, so the next check skips it and adSlotEntity is
            // never null by the time getAdspaceId is called.
            if (null != adSlotEntity) {
                creativeList = adSlotEntity.getCreativeList();
            }
            if (null == creativeList || creativeList.isEmpty()) {
                continue;
            }

            // 广告位Id
            String adspaceId = adSlotEntity.getAdspaceId();

            for (Ad360CreativeEntity creativeEntity : creativeList) {
                ZZAdEntity zzAdEntity = generateZZAdEntity(
                        adspaceId,
                        creativeEntity,
                        dspConfigInfoEntity);

                // generateZZAdEntity returns null only for a null creative or config, and the
                // config was checked above, so only null creatives are dropped here.
                if (null != zzAdEntity) {
                    zzAdEntityList.add(zzAdEntity);
                }
            }
        }

        return zzAdEntityList;
    }


    /**
     * 根据360响应广告对象生成ZZAdEntity对象
     *
     * @param adspaceId            广告位Id
     * @param creativeEntity       Dsp服务器响应创意对象
     * @param dspConfigInfoEntity  Dsp配置信息对象
     * @return 成功返回ZZAdEntity对象, 失败返回null
     */
    private static ZZAdEntity generateZZAdEntity(
            String adspaceId,
            Ad360CreativeEntity creativeEntity,
            DspConfigInfoEntity dspConfigInfoEntity) {
        if (null == creativeEntity || null == dspConfigInfoEntity) {
            return null;
        }

        // adm对象
        Ad360AdmEntity admEntity = creativeEntity.getAdm();

        // native对象
        Ad360NativeEntity nativeEntity = null;
        // The adm, native and img chain is walked with a null check at each step, so a missing
        // link only leaves the dependent ZZAdEntity fields null instead of rejecting the whole
        // creative.
        if (null != admEntity) {
            nativeEntity = admEntity.getNative();
        }

        // 图片对象
        Ad360ImgEntity imgEntity = null;
        if (null != nativeEntity) {
            imgEntity = nativeEntity.getImg();
        }

        // 交互对象
        Ad360InteractionObjectEntity interactionObjectEntity =
                creativeEntity.getInteractionObject();

        ZZAdEntity zzAdEntity = new ZZAdEntity();

        // 广告Id
        zzAdEntity.setAdId(String.valueOf(creativeEntity.getBannerId()));

        // 动作类型
        zzAdEntity.setActionType(getActionType(creativeEntity));

        // 标题
        zzAdEntity.setTitle(getTitle(nativeEntity));

        // 描述
        zzAdEntity.setDesc((null != nativeEntity) ? nativeEntity.getDesc() : null);

        // 图片Url
        zzAdEntity.setImgUrl((null != imgEntity) ? imgEntity.getUrl() : null);

        // 图片宽度
        zzAdEntity.setWidth((null != imgEntity) ? imgEntity.getWidth() : null);

        // 图片高度
        zzAdEntity.setHeight((null != imgEntity) ? imgEntity.getHeight() : null);

        // 图标图片Url
        zzAdEntity.setIconUrl((null != nativeEntity) ? nativeEntity.getLogo() : null);

        // 包名
        zzAdEntity.setPackageName(creativeEntity.getPackageName());

        // 版本号
        zzAdEntity.setVersionCode(creativeEntity.getVersionCode());

        // 详情Url
        zzAdEntity.setDetailUrl(
                interactionObjectEntity != null ?
                        interactionObjectEntity.getUrl() : null);

        // DeepLink
        zzAdEntity.setDeepLink(
                interactionObjectEntity != null ?
                        interactionObjectEntity.getDeepLink() : null);

        // 下载Url
        zzAdEntity.setDownloadUrl(zzAdEntity.getDetailUrl());

        // 样式类型
        int creativeType = convCreativeType(creativeEntity.getAdmType());
        // This runs only after the title, image, size and link fields are set, because getViewType
        // receives the partly filled entity; moving it earlier would hand it an entity without
        // those fields.
        zzAdEntity.setViewType(getViewType(creativeType, zzAdEntity, dspConfigInfoEntity));

        // Dsp配置对象
        zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);

        // 事件追踪列表
        List<Ad360EventTrackEntity> eventTrackEntityList = creativeEntity.getEventTrackList();

        // Each recognized event type's notify URL list goes to the matching ZZAdEntity list and
        // unrecognized types are ignored; if one type appears twice, the later entry's list is set
        // last.
        if(null != eventTrackEntityList && !eventTrackEntityList.isEmpty()){

            for(Ad360EventTrackEntity eventTrackEntity : eventTrackEntityList){
                if(null == eventTrackEntity){
                    continue;
                }

                // Comparisons are exact and case-sensitive, so "show" would not match "SHOW".
                String eventType = StringUtils.toString(eventTrackEntity.getEventType());

                if("SHOW".equals(eventType)){ // 展示事件
                    zzAdEntity.setEventShowUrlList(eventTrackEntity.getNotifyUrlList());
                }else if("CLICK".equals(eventType)){ // 点击事件
                    zzAdEntity.setEventClickUrlList(eventTrackEntity.getNotifyUrlList());
                }else if("OPEN".equals(eventType)){ // 启动事件
                    zzAdEntity.setEventOpenUrlList(eventTrackEntity.getNotifyUrlList());
                }else if("BEGIN_DOWNLOAD".equals(eventType)){ // 开始下载事件
                    zzAdEntity.setEventStartDownloadUrlList(eventTrackEntity.getNotifyUrlList());
                }else if("DOWNLOAD".equals(eventType)){ // 下载成功事件
                    zzAdEntity.setEventDownloadSuccessUrlList(eventTrackEntity.getNotifyUrlList());
                }else if("INSTALL".equals(eventType)){ // 安装事件
                    zzAdEntity.setEventInstallSuccessUrlList(eventTrackEntity.getNotifyUrlList());
                }else if("ACTIVE".equals(eventType)){ // 激活事件
                    zzAdEntity.setEventActiveUrlList(eventTrackEntity.getNotifyUrlList());
                }
            }
        }

        return zzAdEntity;
    }

    /**
     * 获取操作类型
     * @param creativeEntity  360响应创意对象
     * @return                操作类型
     */
    private static int getActionType(Ad360CreativeEntity creativeEntity){
        // Any interaction type other than the three checked, and BROWSE with an open type other
        // than ALL, INNER or OUTER, keeps the default 0. For example, BROWSE with OUTER gives 2,
        // and DOWNLOAD gives 3 whatever the open type.
        int actionType = 0;

        String interactionType = StringUtils.toString(creativeEntity.getInteractionType());

        if("NO_INTERACTION".equals(interactionType)){
            // 无交互类型
            actionType = 0;
        }else if("BROWSE".equals(interactionType)){

            String openType = StringUtils.toString(creativeEntity.getOpenType());

            // ALL and OUTER share the value 2; only INNER yields 1.
            if("ALL".equals(openType)){
                actionType = 2;
            }else if("INNER".equals(openType)){
                actionType = 1;
            }else if("OUTER".equals(openType)){
                actionType = 2;
            }
        }else if("DOWNLOAD".equals(interactionType)){
            actionType = 3;
        }

        return actionType;
    }

    /**
     * 获取标题
     *
     * @param nativeEntity  360响应Native对象
     * @return              标题
     */
    private static String getTitle(Ad360NativeEntity nativeEntity){
        // 标题对象
        Ad360TitleEntity titleEntity = null;
        // Returns null when either the native object or its title is missing.
        if(null != nativeEntity){
            titleEntity = nativeEntity.getTitle();
        }

        return (null != titleEntity) ?
                titleEntity.getText() : null;
    }

    /**
     * 转换创意类型
     *
     * @param dspCreativeType Dsp服务器端返回的创意类型
     * @return 创意类型, 无法识别时返回-1
     */
    private static int convCreativeType(String dspCreativeType) {
        // Only "0", "1" and "3" are recognized, mapping to 20, 30 and 40; null, "" (both caught by
        // TextUtils.isEmpty) and any other string such as "2" give -1.
        int creativeType = -1;

        if (TextUtils.isEmpty(dspCreativeType)) {
            return creativeType;
        }

        if ("0".equals(dspCreativeType)) {
            creativeType = 20;
        } else if ("1".equals(dspCreativeType)) {
            creativeType = 30;
        } else if ("3".equals(dspCreativeType)) {
            creativeType = 40;
        }

        return creativeType;
    }
}
