/*
 * Parses one creative, the unit inside an ad slot that says how the ad is shown, what a tap does
 * and where events are reported. parseJsonObject reads the flat fields directly and hands the
 * nested "interaction_object", "adm" and "event_track" values to Ad360InteractionObjectEntity,
 * Ad360AdmEntity and Ad360EventTrackEntity, so the result holds the whole subtree. The string
 * constants list the values expected in the interaction type, open type and adm type fields.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360CreativeEntity {

    /**
     * Parsing stores the raw "interaction_type", "open_type" and "adm_type" strings without
     * checking them against these constants, so code comparing against them must expect other
     * values too.
     */
    public static final String INTERACTION_TYPE_DOWNLOAD = "DOWNLOAD"; // 下载
    public static final String INTERACTION_TYPE_BROWSER = "BROWSE"; // 浏览
    public static final String INTERACTION_TYPE_NO_INTERACTION = "NO_INTERACTION"; // 无交互

    public static final String OPEN_TYPE_ALL = "ALL"; // 支持应用内和外的打开方式
    public static final String OPEN_TYPE_INNER = "INNER"; // 应用内打开
    public static final String OPEN_TYPE_OUTER = "OUTER"; // 应用外打开

    public static final String ADM_TYPE_NATIVE = "NATIVE"; // 原生
    public static final String ADM_TYPE_HTML = "HTML"; // html
    public static final String ADM_TYPE_PIC = "PIC"; // 静态文件

    /**
     * Set from "banner_id"; -1 when the key is missing or not numeric.
     */
    private int mBannerId;
    /**
     * -1 when "adspace_slot_seq" is missing or not numeric.
     */
    private int mAdspaceSlotSeq; // 广告栏位编号
    private String mInteractionType; // 交互类型：DOWNLOAD、BROWSE、NO_INTERACTION
    private String mOpenType; // 打开方式：ALL、INNER、OUTER
    private Ad360InteractionObjectEntity mInteractionObject; // 交互对象
    private String mPackageName; // 应用包名
    /**
     * -1 when "version_code" is missing or not numeric, so that case cannot be told apart from a
     * sent -1.
     */
    private int mVersionCode; // 版本号
    private String mAdmType; // 广告类型：NATIVE 原生，HTML html，PIC 静态文件
    private Ad360AdmEntity mAdm; // 广告内容
    /**
     * Kept as the raw string from "valid_date"; nothing here parses it as a date.
     */
    private String mValidDate; // 有效期
    private List<Ad360EventTrackEntity> mEventTrackList; // 上报跟踪事件

    public int getBannerId() {
        return mBannerId;
    }

    public void setBannerId(int bannerId) {
        this.mBannerId = bannerId;
    }


    public int getAdspaceSlotSeq() {
        return mAdspaceSlotSeq;
    }

    public void setAdspaceSlotSeq(int adspaceSlotSeq) {
        this.mAdspaceSlotSeq = adspaceSlotSeq;
    }

    public String getInteractionType() {
        return mInteractionType;
    }

    public void setInteractionType(String interactionType) {
        this.mInteractionType = interactionType;
    }

    public String getOpenType() {
        return mOpenType;
    }

    public void setOpenType(String openType) {
        this.mOpenType = openType;
    }

    public Ad360InteractionObjectEntity getInteractionObject() {
        return mInteractionObject;
    }

    public void setInteractionObject(Ad360InteractionObjectEntity interactionObject) {
        this.mInteractionObject = interactionObject;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public String getAdmType() {
        return mAdmType;
    }

    public void setAdmType(String admType) {
        this.mAdmType = admType;
    }

    public Ad360AdmEntity getAdm() {
        return mAdm;
    }

    public void setAdm(Ad360AdmEntity adm) {
        this.mAdm = adm;
    }

    public String getValidDate() {
        return mValidDate;
    }

    public void setValidDate(String validDate) {
        this.mValidDate = validDate;
    }

    public List<Ad360EventTrackEntity> getEventTrackList() {
        return mEventTrackList;
    }

    public void setEventTrackList(List<Ad360EventTrackEntity> eventTrackList) {
        this.mEventTrackList = eventTrackList;
    }

    /**
     * Returns null for a null or empty array; otherwise only the elements that are JSON objects,
     * in array order, so a non-empty array of non-objects gives an empty list.
     */
    public static List<Ad360CreativeEntity> parseJsonArray(JSONArray jsonArray) {
        List<Ad360CreativeEntity> mCreativeEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mCreativeEntityList = new ArrayList<Ad360CreativeEntity>();
            Ad360CreativeEntity mCreativeEntity;
            for (int i = 0; i < jsonArray.length(); i++) {
                mCreativeEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (mCreativeEntity != null) {
                    mCreativeEntityList.add(mCreativeEntity);
                }
            }
        }
        return mCreativeEntityList;
    }

    public static Ad360CreativeEntity parseJsonObject(JSONObject jsonObject) {
        Ad360CreativeEntity mCreativeEntity = null;

        if (jsonObject != null) {
            mCreativeEntity = new Ad360CreativeEntity();
            // CREATIVE
            mCreativeEntity.setBannerId(jsonObject.optInt("banner_id", -1));
            mCreativeEntity.setAdspaceSlotSeq(jsonObject.optInt("adspace_slot_seq", -1));
            mCreativeEntity.setInteractionType(JSONUtils.optString(jsonObject, "interaction_type"));
            mCreativeEntity.setOpenType(JSONUtils.optString(jsonObject, "open_type"));
            // Nested objects are parsed only when the key exists; otherwise the field keeps its
            // default null.
            if (jsonObject.has("interaction_object")) {
                mCreativeEntity.setInteractionObject(Ad360InteractionObjectEntity.parseJsonObject(jsonObject.optJSONObject("interaction_object")));
            }
            mCreativeEntity.setPackageName(JSONUtils.optString(jsonObject, "package_name"));
            mCreativeEntity.setVersionCode(jsonObject.optInt("version_code", -1));
            mCreativeEntity.setAdmType(JSONUtils.optString(jsonObject, "adm_type"));
            if (jsonObject.has("adm")) {
                mCreativeEntity.setAdm(Ad360AdmEntity.parseJsonObject(jsonObject.optJSONObject("adm")));
            }
            mCreativeEntity.setValidDate(JSONUtils.optString(jsonObject, "valid_date"));
            // The event track list can be null either because the key is absent or because the
            // array is empty, so reporting code has to handle both.
            if (jsonObject.has("event_track")) {
                mCreativeEntity.setEventTrackList(Ad360EventTrackEntity.parseJsonArray(jsonObject.optJSONArray("event_track")));
            }
        }
        return mCreativeEntity;
    }
}
