/*
 * Holds the text of one 360 ad title and builds it from JSON. parseJsonObject reads the "text" key
 * into a new object, and parseJsonArray applies it to each element of an array.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dsp类型为360平台的 Dsp 广告标题数据对象
 */
public class Ad360TitleEntity {

    /**
     * 标题
     */
    private String mText;

    /**
     * 获取标题
     *
     * @return  标题
     */
    public String getText() {
        return mText;
    }

    /**
     * 设置标题
     *
     * @param text  标题
     */
    public void setText(String text) {
        this.mText = text;
    }

    /**
     * 从JSONArray对象中解析出Ad360TitleEntity对象数组
     *
     * @param jsonArray JSONArray对象
     * @return Ad360TitleEntity对象数组
     */
    public static List<Ad360TitleEntity> parseJsonArray(JSONArray jsonArray) {
        // A null or empty array returns null, not an empty list; an array whose elements are all
        // non-objects returns an empty list instead.
        if (null == jsonArray || jsonArray.length() <= 0) {
            return null;
        }

        List<Ad360TitleEntity> titleList = new ArrayList<Ad360TitleEntity>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject yields null for elements that are not objects, and those are skipped,
            // so the list can be shorter than the array.
            Ad360TitleEntity titleEntity = parseJsonObject(jsonArray.optJSONObject(i));
            if (null != titleEntity) {
                titleList.add(titleEntity);
            }
        }

        return titleList;
    }

    /**
     * 从JSONObject对象中解析出Ad360TitleEntity对象
     *
     * @param jsonObject JSONObject对象
     * @return Ad360TitleEntity对象
     */
    public static Ad360TitleEntity parseJsonObject(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        Ad360TitleEntity titleEntity = new Ad360TitleEntity();

        // 标题
        titleEntity.setText(JSONUtils.optString(jsonObject, "text"));

        return titleEntity;
    }
}
