/*
 * Holds one ad slot parsed from a JSON response: its adspace ID and the creatives that fill it.
 * parseJsonArray hands each array element to parseJsonObject, which builds the slot and passes the
 * "creative" array to Ad360CreativeEntity.parseJsonArray, so one call here parses the whole nested
 * tree below the slot.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360AdSlotEntity {

    private String mAdspaceId; // 广告位ID
    private List<Ad360CreativeEntity> mCreativeList; // 广告素材组

    public String getAdspaceId() {
        return mAdspaceId;
    }

    public void setAdspaceId(String adspaceId) {
        this.mAdspaceId = adspaceId;
    }

    public List<Ad360CreativeEntity> getCreativeList() {
        return mCreativeList;
    }

    public void setCreativeList(List<Ad360CreativeEntity> creativeList) {
        this.mCreativeList = creativeList;
    }

    /**
     * Returns null, not an empty list, when the array is null or has no elements, so callers must
     * null-check. Elements that are not JSON objects come back from optJSONObject as null and are
     * dropped, so [{...}, 5, {...}] yields two slots.
     */
    public static List<Ad360AdSlotEntity> parseJsonArray(JSONArray jsonArray) {
        List<Ad360AdSlotEntity> mAdsEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mAdsEntityList = new ArrayList<Ad360AdSlotEntity>();
            Ad360AdSlotEntity mAdsEntity;
            for (int i = 0; i < jsonArray.length(); i++) {
                mAdsEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (mAdsEntity != null) {
                    mAdsEntityList.add(mAdsEntity);
                }
            }
        }
        return mAdsEntityList;
    }

    public static Ad360AdSlotEntity parseJsonObject(JSONObject jsonObject) {
        Ad360AdSlotEntity mAdsEntity = null;

        if (jsonObject != null) {
            mAdsEntity = new Ad360AdSlotEntity();
            // ADS
            mAdsEntity.setAdspaceId(JSONUtils.optString(jsonObject, "adspace_id"));
            // Without the key the creative list stays null; a key holding a non-array also ends as
            // null, since optJSONArray returns null and the nested parser returns null for it.
            if (jsonObject.has("creative")) {
                mAdsEntity.setCreativeList(Ad360CreativeEntity.parseJsonArray(jsonObject.optJSONArray("creative")));
            }
        }
        return mAdsEntity;
    }
}
