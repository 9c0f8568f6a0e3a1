/*
 * Holds the third-party event-tracking URL lists for one SSP ad, one list per event code in the
 * response's "tracking" object. parseJsonObject reads each of the eleven codes through
 * parseJsonArrayToList and passes the raw list through StatisticsUtils.createEventUrlForGet before
 * storing it. SSPResponseEntity then copies these lists onto the SDK ad entity.
 * parseJsonArrayToList is public and static, and SSPAdInfoEntity also uses it for its icon and
 * image lists.
 */
package com.zz.sdk.core.common.dsp.ssp.response;

import android.text.TextUtils;

import com.zz.sdk.core.common.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <SSP> 第三方监测 
 * 
 */
public class SSPEventTrackEntity {

    /**
     * Each list is whatever createEventUrlForGet returned for the matching key; the raw input it
     * receives is null when the key is absent.
     */
    private List<String> mShowUrlList;
    private List<String> mClickUrlList;
    private List<String> mDeepLinkClickUrlList;
    private List<String> mOpenUrlList;
    private List<String> mDownloadUrlList;
    private List<String> mDownloadComplUrlList;
    private List<String> mStartInstallUrlList;
    private List<String> mInstallSuccessUrlList;
    private List<String> mEventDSecondReqUrlList;
    private List<String> mEventDSecondReqFailUrlList;
    private List<String> mEventDSecondReqSuccessUrlList;
    
    
    
    public SSPEventTrackEntity() {
        super();
    }
    
    
    
    public List<String> getShowUrlList() {
        return mShowUrlList;
    }



    public void setShowUrlList(List<String> showUrlList) {
        this.mShowUrlList = showUrlList;
    }



    public List<String> getClickUrlList() {
        return mClickUrlList;
    }



    public void setClickUrlList(List<String> clickUrlList) {
        this.mClickUrlList = clickUrlList;
    }


    public List<String> getDeepLinkClickUrlList() {
        return mDeepLinkClickUrlList;
    }



    public void setDeepLinkClickUrlList(List<String> deepLinkClickUrlList) {
        this.mDeepLinkClickUrlList = deepLinkClickUrlList;
    }


    public List<String> getOpenUrlList() {
        return mOpenUrlList;
    }



    public void setOpenUrlList(List<String> openUrlList) {
        this.mOpenUrlList = openUrlList;
    }


    public List<String> getDownloadUrlList() {
        return mDownloadUrlList;
    }



    public void setDownloadUrlList(List<String> downloadUrlList) {
        this.mDownloadUrlList = downloadUrlList;
    }


    public List<String> getDownloadComplUrlList() {
        return mDownloadComplUrlList;
    }



    public void setDownloadComplUrlList(List<String> downloadComplUrlList) {
        this.mDownloadComplUrlList = downloadComplUrlList;
    }



    public List<String> getStartInstallUrlList() {
        return mStartInstallUrlList;
    }



    public void setStartInstallUrlList(List<String> startInstallUrlList) {
        this.mStartInstallUrlList = startInstallUrlList;
    }



    public List<String> getInstallSuccessUrlList() {
        return mInstallSuccessUrlList;
    }



    public void setInstallSuccessUrlList(List<String> installSUrlList) {
        this.mInstallSuccessUrlList = installSUrlList;
    }



    public List<String> getEventDSecondReqUrlList() {
        return mEventDSecondReqUrlList;
    }



    public void setEventDSecondReqUrlList(List<String> eventDSecondReqUrlList) {
        this.mEventDSecondReqUrlList = eventDSecondReqUrlList;
    }



    public List<String> getEventDSecondReqFailUrlList() {
        return mEventDSecondReqFailUrlList;
    }



    public void setEventDSecondReqFailUrlList(List<String> eventDSecondReqFailUrlList) {
        this.mEventDSecondReqFailUrlList = eventDSecondReqFailUrlList;
    }



    public List<String> getEventDSecondReqSuccessUrlList() {
        return mEventDSecondReqSuccessUrlList;
    }



    public void setEventDSecondReqSuccessUrlList(List<String> eventDSecondReqSSuccessUrlList) {
        this.mEventDSecondReqSuccessUrlList = eventDSecondReqSSuccessUrlList;
    }



    /**
     * Returns null for a null object; otherwise every key is tried, and a missing key just leaves
     * its list with whatever the conversion gives for null input.
     */
    public static SSPEventTrackEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        
        SSPEventTrackEntity entity = new SSPEventTrackEntity();
        
        // The event codes are exact, case-sensitive keys: "SHOW" and "CLICK" fill the impression
        // and click lists, and "DCLICK" fills the deep-link click list.
        entity.setShowUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "SHOW")));
        entity.setClickUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "CLICK")));
        entity.setDeepLinkClickUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DCLICK")));
        entity.setOpenUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "OPEN")));
        // "DOWN" and "DOWNS" are separate keys, for download start and download complete; "INSTL"
        // and "INSLS" split install start and install success the same way.
        entity.setDownloadUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DOWN")));
        entity.setDownloadComplUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DOWNS")));
        entity.setStartInstallUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "INSTL")));
        entity.setInstallSuccessUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "INSLS")));
        // "DSER", "DSERF" and "DSERS" feed the three lists used for the second request before a
        // download (interaction type 7).
        entity.setEventDSecondReqUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DSER")));
        entity.setEventDSecondReqFailUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DSERF")));
        entity.setEventDSecondReqSuccessUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DSERS")));
        
        return entity;
    }
    
    
    
    /**
     * Returns null in four cases: a null object, an empty key, a missing key, or a value that is
     * not a non-empty array. Otherwise it returns a new list of the non-empty elements in order.
     * For example, ["a", "", "b"] gives [a, b], and [""] gives an empty list rather than null.
     */
    public static List<String> parseJsonArrayToList(JSONObject jsonObject,String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return null;
        }
        
        if (!jsonObject.has(key)) {
            return null;
        }
        
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        
        List<String> list = new ArrayList<String>();
        
        for (int i = 0; i < jsonArray.length(); i++) {
            // optString turns each element into a string, so elements that are not strings are
            // kept in string form unless that form is empty.
            String src = jsonArray.optString(i);
            if (!TextUtils.isEmpty(src)) {
                list.add(src);
            }
        }
        return list;
    }


}
