/*
 * Holds one ad from an SSP response and builds it from JSON. parseJsonArray walks the response
 * array and hands each element to parseJsonObject. parseJsonObject reads every key into a field
 * through the setters, using -1 when a numeric key is missing. It passes the nested "tracking"
 * object to SSPEventTrackEntity.parseJsonObject, and reuses that class's parseJsonArrayToList for
 * the icon and image lists. SSPResponseEntity later reads the getters to convert each ad, and
 * compares the interaction constants declared here against mInteractionType.
 */
package com.zz.sdk.core.common.dsp.ssp.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <SSP> 广告信息实体
 * 
 */
public class SSPAdInfoEntity {
    
    private String  mPackageName;
    private String  mPackageSize;
    private String  mAdId;
    private String  mDspId;
    private String  mSubDspId;
    private String  mSubDspAppId;
    /**
     * Holds -1 when "bidPrice" is absent, because parseJsonObject passes -1 as the optDouble
     * fallback.
     */
    private double  mBidPrice;
    /**
     * This and the next three int fields each hold -1 when their JSON key is missing, so -1 marks
     * "not sent" rather than a real type.
     */
    private int     mAdType;
    private int     mPosition;
    private int     mCreativeType;
    private int     mInteractionType;
    /**
     * Null when the "iconSrc" key is missing, is not an array or is an empty array; otherwise it
     * holds only non-empty strings, in array order.
     */
    private List<String> mIconSrcList;
    private String  mTitle;
    private String  mDescription;
    private String  mAppName;
    /**
     * Height and width both fall back to -1 when absent, not 0.
     */
    private int     mHeight;
    private int     mWidth;
    private String  mTargetUrl;
    private String  mDownloadUrl;
    private String  mDeepLinkUrl;
    private String  mMobAdLogo;
    private String  mMobAdText;
    private List<String> mImgUrlList;
    /**
     * Filled from the key spelled "htmlContant", which must match the response exactly.
     */
    private String  mHtmlContant;
    /**
     * Stays null when the response has no "tracking" key, or when that key is not a JSON object.
     */
    private SSPEventTrackEntity mTracking;
    /**
     * Filled from the response key "dspCode", not from "dspid" (that key feeds mDspId).
     */
    private String mAdxDspId;
    /**
     * Filled from the response key "ownPkgName".
     */
    private String mAdxDspPkgName;
    //特殊适配
    private boolean mIsReplaceWebViewPkgName;

    
    /**
     * SSPResponseEntity.getActionType switches on these values; 0 and any value not listed here
     * both map to action type 0.
     */
    protected static final int INTERACTION_TYPE_NO_INTERACTION          = 0;
    protected static final int INTERACTION_TYPE_BROWSER                 = 1;
    public static  final int INTERACTION_TYPE_DOWNLOAD                 = 2;
    public static  final int INTERACTION_TYPE_APP                       = 3;
    public static  final int INTERACTION_TYPE_DOWN_SECOND_REQ           = 7;  //下载前二次请求

    public SSPAdInfoEntity() {
        super();
    }
    
    
    
    public String getAdId() {
        return mAdId;
    }



    public void setAdId(String adId) {
        this.mAdId = adId;
    }



    public String getDspId() {
        return mDspId;
    }



    public void setDspId(String dspId) {
        this.mDspId = dspId;
    }



    public String getSubDspId() {
        return mSubDspId;
    }



    public void setSubDspId(String subDspId) {
        this.mSubDspId = subDspId;
    }



    public String getSubDspAppId() {
        return mSubDspAppId;
    }



    public void setSubDspAppId(String subDspAppId) {
        this.mSubDspAppId = subDspAppId;
    }



    public double getBidPrice() {
        return mBidPrice;
    }



    public void setBidPrice(double bidPrice) {
        this.mBidPrice = bidPrice;
    }



    public int getAdType() {
        return mAdType;
    }



    public void setAdType(int adType) {
        this.mAdType = adType;
    }



    public int getPosition() {
        return mPosition;
    }



    public void setPosition(int position) {
        this.mPosition = position;
    }



    public int getCreativeType() {
        return mCreativeType;
    }



    public void setCreativeType(int creativeType) {
        this.mCreativeType = creativeType;
    }



    public int getInteractionType() {
        return mInteractionType;
    }



    public void setInteractionType(int interactionType) {
        this.mInteractionType = interactionType;
    }



    public List<String> getIconSrcList() {
        return mIconSrcList;
    }
    
    /**
     * Returns the first icon URL, or "" when the list is null or empty, so callers get a string
     * without checking the list.
     */
    public String getIconSrc() {
        if (mIconSrcList == null || mIconSrcList.isEmpty()) {
            return "";
        }
        return mIconSrcList.get(0);
    }



    public void setIconSrcList(List<String> iconSrcList) {
        this.mIconSrcList = iconSrcList;
    }



    public List<String> getImgUrlList() {
        return mImgUrlList;
    }
    
    /**
     * Same rule as getIconSrc: the first image URL, or "" for a null or empty list.
     */
    public String getImgUrl() {
        if (mImgUrlList == null || mImgUrlList.isEmpty()) {
            return "";
        }
        return mImgUrlList.get(0);
    }



    public void setImgUrlList(List<String> imgUrlList) {
        this.mImgUrlList = imgUrlList;
    }



    public int getWidth() {
        return mWidth;
    }



    public void setWidth(int width) {
        this.mWidth = width;
    }



    public int getHeight() {
        return mHeight;
    }



    public void setHeight(int height) {
        this.mHeight = height;
    }



    public String getTargetUrl() {
        return mTargetUrl;
    }



    public void setTargetUrl(String targetUrl) {
        this.mTargetUrl = targetUrl;
    }



    public String getDownloadUrl() {
        return mDownloadUrl;
    }



    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }



    public String getTitle() {
        return mTitle;
    }



    public void setTitle(String title) {
        this.mTitle = title;
    }



    public String getDescription() {
        return mDescription;
    }



    public void setDescription(String description) {
        this.mDescription = description;
    }



    public String getAppName() {
        return mAppName;
    }



    public void setAppName(String appName) {
        this.mAppName = appName;
    }


    public String getPackageName() {
        return mPackageName;
    }



    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }



    public String getPackageSize() {
        return mPackageSize;
    }



    public void setPackageSize(String packageSize) {
        this.mPackageSize = packageSize;
    }



    public String getHtmlContant() {
        return mHtmlContant;
    }



    public void setHtmlContant(String htmlContant) {
        this.mHtmlContant = htmlContant;
    }


    public String getDeepLinkUrl() {
		return mDeepLinkUrl;
	}



	public void setDeepLinkUrl(String deepLinkUrl) {
		this.mDeepLinkUrl = deepLinkUrl;
	}
    
	
	

	public String getMobAdText() {
		return mMobAdText;
	}



	public void setMobAdText(String mobAdText) {
		this.mMobAdText = mobAdText;
	}



	public String getMobAdLogo() {
		return mMobAdLogo;
	}



	public void setMobAdLogo(String mobAdLogo) {
		this.mMobAdLogo = mobAdLogo;
	}
	
	
	
	public String getAdxDspId() {
        return mAdxDspId;
    }



    public void setAdxDspId(String adxDspId) {
        this.mAdxDspId = adxDspId;
    }



    public String getAdxDspPkgName() {
        return mAdxDspPkgName;
    }



    public void setAdxDspPkgName(String adxDspPkgName) {
        this.mAdxDspPkgName = adxDspPkgName;
    }



    public boolean isReplaceWebViewPkgName() {
        return mIsReplaceWebViewPkgName;
    }



    public void setReplaceWebViewPkgName(boolean isReplaceWebViewPkgName) {
        this.mIsReplaceWebViewPkgName = isReplaceWebViewPkgName;
    }



    public SSPEventTrackEntity getTracking() {
        return mTracking;
    }



    public void setTracking(SSPEventTrackEntity tracking) {
        this.mTracking = tracking;
    }



    /**
     * Returns null rather than an empty list when the array is null or has no elements. For
     * example, [{...}, 5, {...}] yields two entities, because optJSONObject gives null for the 5
     * and that null entity is skipped.
     */
    public static List<SSPAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
        
        List<SSPAdInfoEntity> list = null;
        
        if (jsonArray == null || jsonArray.length() <= 0) {
            return list;
        }
        
        list = new ArrayList<SSPAdInfoEntity>();

        for (int i = 0; i < jsonArray.length(); i++) {
            SSPAdInfoEntity entity = parseJsonObject(jsonArray.optJSONObject(i));
            if (entity != null) {
                list.add(entity);
            }
        }
        
        return list;
    }



    /**
     * Returns null only for a null object; any other object yields an entity, even if every key is
     * missing.
     */
    public static SSPAdInfoEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        
        SSPAdInfoEntity entity = new SSPAdInfoEntity();
        
        entity.setAdId(JSONUtils.optString(jsonObject, "adid"));
        entity.setDspId(JSONUtils.optString(jsonObject, "dspid"));
        entity.setSubDspId(JSONUtils.optString(jsonObject, "subdspid"));
        entity.setSubDspAppId(JSONUtils.optString(jsonObject, "subDspAppid"));
        // A missing or non-numeric "bidPrice" gives -1.
        entity.setBidPrice(jsonObject.optDouble("bidPrice", -1));
        entity.setAdType(jsonObject.optInt("adType", -1));
        entity.setPosition(jsonObject.optInt("position", -1));
        entity.setCreativeType(jsonObject.optInt("creativeType", -1));
        entity.setInteractionType(jsonObject.optInt("interactionType", -1));
        // "iconSrc" and "imgUrl" are parsed by the tracking class's shared helper, so they keep
        // its null-on-missing and skip-empty-strings rules.
        entity.setIconSrcList(SSPEventTrackEntity.parseJsonArrayToList(jsonObject, "iconSrc"));
        entity.setImgUrlList(SSPEventTrackEntity.parseJsonArrayToList(jsonObject, "imgUrl"));
        entity.setWidth(jsonObject.optInt("width", -1));
        entity.setHeight(jsonObject.optInt("height", -1));
        entity.setTargetUrl(JSONUtils.optString(jsonObject, "targetUrl"));
        entity.setDownloadUrl(JSONUtils.optString(jsonObject, "downloadUrl"));
        entity.setTitle(JSONUtils.optString(jsonObject, "title"));
        entity.setDescription(JSONUtils.optString(jsonObject, "description"));
        entity.setAppName(JSONUtils.optString(jsonObject, "appName"));
        entity.setPackageName(JSONUtils.optString(jsonObject, "packageName"));
        entity.setPackageSize(JSONUtils.optString(jsonObject, "packageSize"));
        entity.setHtmlContant(JSONUtils.optString(jsonObject, "htmlContant"));
        entity.setDeepLinkUrl(JSONUtils.optString(jsonObject, "deeplinkUrl"));
        entity.setMobAdText(JSONUtils.optString(jsonObject, "mobAdtext"));
        entity.setMobAdLogo(JSONUtils.optString(jsonObject, "mobAdlogo"));
        entity.setAdxDspId(JSONUtils.optString(jsonObject, "dspCode"));
        entity.setAdxDspPkgName(JSONUtils.optString(jsonObject, "ownPkgName"));
        // Only the integer 1 turns the flag on; a missing key reads as 0 and gives false, and so
        // does a value of 2.
        entity.setReplaceWebViewPkgName(jsonObject.optInt("hasOwnPkgName", 0) == 1);
        // If "tracking" is present but is not an object, optJSONObject yields null and the
        // tracking parser returns null.
        if (jsonObject.has("tracking")) {
            entity.setTracking(SSPEventTrackEntity.parseJsonObject(jsonObject.optJSONObject("tracking")));
        }
        
        return entity;
    }

}
