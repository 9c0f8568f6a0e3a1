/*
 * Parses one tracking entry of a creative: an event type such as SHOW or CLICK and the URLs to
 * notify for it. Each non-empty URL string is passed through StatisticsUtils.createEventUrlForGet
 * before it is stored, so the list holds that method's output rather than the raw response text.
 * Ad360CreativeEntity builds its event track list through parseJsonArray here.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import android.text.TextUtils;

import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360EventTrackEntity {

    /**
     * Parsing stores "event_type" as received and does not check it against these values.
     */
    public static final String EVENT_TYPE_SHOW = "SHOW"; // 展现
    public static final String EVENT_TYPE_CLICK = "CLICK"; // 点击
    public static final String EVENT_TYPE_ACTIVE = "ACTIVE"; // 激活
    public static final String EVENT_TYPE_DOWNLOAD = "DOWNLOAD"; // 下载
    public static final String EVENT_TYPE_BEGIN_DOWNLOAD = "BEGIN_DOWNLOAD"; // 开始下载
    public static final String EVENT_TYPE_INSTALL = "INSTALL"; // 安装
    public static final String EVENT_TYPE_OPEN = "OPEN"; // 打开

    private String mEventType; // 事件：展现 SHOW；点击 CLICK；激活 ACTIVE；下载 DOWNLOAD；开始下载 BEGIN_DOWNLOAD；安装 INSTALL；打开 OPEN
    private List<String> mNotifyUrlList; // 上报地址列表

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        this.mEventType = eventType;
    }

    public List<String> getNotifyUrlList() {
        return mNotifyUrlList;
    }

    public void setNotifyUrlList(List<String> notifyUrlList) {
        this.mNotifyUrlList = notifyUrlList;
    }

    /**
     * Null for a null or empty array; elements that are not JSON objects are skipped.
     */
    public static List<Ad360EventTrackEntity> parseJsonArray(JSONArray jsonArray) {
        List<Ad360EventTrackEntity> mEventTrackEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mEventTrackEntityList = new ArrayList<Ad360EventTrackEntity>();
            Ad360EventTrackEntity mEventTrackEntity;
            for (int i = 0; i < jsonArray.length(); i++) {
                mEventTrackEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (mEventTrackEntity != null) {
                    mEventTrackEntityList.add(mEventTrackEntity);
                }
            }
        }
        return mEventTrackEntityList;
    }

    public static Ad360EventTrackEntity parseJsonObject(JSONObject jsonObject) {
        Ad360EventTrackEntity mEventTrackEntity = null;

        if (jsonObject != null) {
            mEventTrackEntity = new Ad360EventTrackEntity();
            // EVENT_TRACK
            mEventTrackEntity.setEventType(JSONUtils.optString(jsonObject, "event_type"));
            List<String> mNotifyUrlList = null;
            // optJSONArray gives null when "notify_url" is missing or not an array, and the list
            // then stays null.
            JSONArray mJSONArrayNotifyUrl = jsonObject.optJSONArray("notify_url");
            if (mJSONArrayNotifyUrl != null && mJSONArrayNotifyUrl.length() > 0) {
                mNotifyUrlList = new ArrayList<String>();
                String mNotifyUrl;
                for (int i = 0; i < mJSONArrayNotifyUrl.length(); i++) {
                    mNotifyUrl = mJSONArrayNotifyUrl.optString(i);
                    // Empty entries are skipped, so ["", "u"] gives one entry, while [""] gives an
                    // empty list rather than null.
                    if (!TextUtils.isEmpty(mNotifyUrl)) {
                        mNotifyUrlList.add(StatisticsUtils.createEventUrlForGet(mNotifyUrl));
                    }
                }
            }
            // Unlike the nested fields of the other entities, this list is set on every parsed
            // entry, possibly to null.
            mEventTrackEntity.setNotifyUrlList(mNotifyUrlList);
        }
        return mEventTrackEntity;
    }
}
