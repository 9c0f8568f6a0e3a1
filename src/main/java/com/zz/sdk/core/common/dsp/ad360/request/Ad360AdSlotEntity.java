/*
 * Holds the request parameters for one 360 ad slot and turns them into the snake_case JSON object
 * used in the request's slot array. Callers fill an instance through the setters and then pass a
 * list to generateJsonArray, which calls generateJsonObject once per element.
 * convAdsTypeForDspConfigInfo maps the SDK's own slot type codes onto the slot type constants
 * declared here, and its result suits setAdspaceType.
 */
package com.zz.sdk.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 360广告请求广告位参数
 * 
 */
public class Ad360AdSlotEntity {
	/**
	 * Banner
	 */
	public static final int AD_SPACE_TYPE_BANNER = 5;
	/*
	 * SDK广告位类型与360的映射关系
	 * 开屏广告：6（开屏）
	 * Banner广告：5（嵌入）
	 * 信息流原生广告：4（原生）
	 * 插屏广告：2（插屏）
	 * 插播视频广告： 7（插播）/3（视频）
	 */
	
	/**
	 * 插屏广告
	 */
	public static final int AD_SPACE_TYPE_INTERSTITIAL = 2;

	/**
	 * 插播视频：聚焦广告
	 */
	public static final int AD_SPACE_TYPE_FOCUS = 7;
	
	/**
	 * 插播视频：视频广告
	 */
	public static final int AD_SPACE_TYPE_VIDEO = 3;
	
	/**
	 * 开屏
	 */
	public static final int AD_SPACE_TYPE_OPENING = 6;
	
	/**
	 * 开屏连投
	 */
	public static final int AD_SPACE_TYPE_OPENING_LINK = 8;
	
	/**
	 * Native
	 */
	public static final int AD_SPACE_TYPE_NATIVE = 4;
	
	/**
	 * Shares the value 5 with AD_SPACE_TYPE_BANNER, so the two cannot be told apart once a slot is
	 * serialized.
	 */
	public static final int AD_SPACE_TYPE_EMBEDDED = 5;
	
	private String mAdspaceId;//广告位id
	private int mAdspaceType;//广告类型
	private int mAdspacePosition;//广告位位置 1:首屏，2:其他
	private boolean mAllowedHtml;//Adspace_type为4时此处填1 ，其它选项可不必选
    private int mWidth;//广告宽 流式尺寸可不填或填0，宽和高必须同时为0
    private int mHeight;//广告高
	private int mImpressionNum;//广告返回数量
	private String mKeyWords;//与广告位相关的标签，多个标签以英文逗号隔开
    private String mChannel;//频道标签
	
	public String getAdspaceId() {
		return mAdspaceId;
	}
	public void setAdspaceId(String adspaceId) {
		mAdspaceId = adspaceId;
	}
	public int getAdspaceType() {
		return mAdspaceType;
	}
	public void setAdspaceType(int adspaceType) {
		mAdspaceType = adspaceType;
	}
	public int getAdspacePosition() {
	    return mAdspacePosition;
    }
	public void setAdspacePosition(int adspacePosition) {
	    mAdspacePosition = adspacePosition;
    }
	public boolean isAllowedHtml() {
	    return mAllowedHtml;
    }
	public void setAllowedHtml(boolean allowedHtml) {
	    mAllowedHtml = allowedHtml;
    }
	public int getWidth() {
	    return mWidth;
    }
	public void setWidth(int width) {
	    mWidth = width;
    }
	public int getHeight() {
	    return mHeight;
    }
	public void setHeight(int height) {
	    mHeight = height;
    }
	public int getImpressionNum() {
	    return mImpressionNum;
    }
	public void setImpressionNum(int impressionNum) {
	    mImpressionNum = impressionNum;
    }
	public String getKeyWords() {
	    return mKeyWords;
    }
	public void setKeyWords(String keyWords) {
	    mKeyWords = keyWords;
    }
    public String getChannel() {
        return mChannel;
    }
    public void setChannel(String channel) {
        mChannel = channel;
    }
    /**
     * Returns null, not an empty array, when the list is null or empty. Null elements are skipped,
     * so the array can be shorter than the list but keeps the list order. For example, a list of
     * slotA, null and slotB yields a two-element array.
     */
    public static JSONArray generateJsonArray(List<Ad360AdSlotEntity> adspacesEntityList) {
        JSONArray jsonArray = null;
        if (adspacesEntityList != null && !adspacesEntityList.isEmpty()) {
            jsonArray = new JSONArray();
            JSONObject obj = null;
            for (Ad360AdSlotEntity adspacesEntity : adspacesEntityList) {
                obj = generateJsonObject(adspacesEntity);
                if (obj != null) {
                    jsonArray.put(obj);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Returns null only for a null slot. With org.json, putting a null String removes the key, so
     * an unset id, keywords or channel is left out of the object instead of being written as null.
     * Unset numbers still appear as 0, and allowed_html appears as false.
     */
    public static JSONObject generateJsonObject(Ad360AdSlotEntity adspacesEntity) {
        JSONObject jsonObject = null;
        if (adspacesEntity == null) {
            return jsonObject; 
        }
        jsonObject = new JSONObject();
        try {
            jsonObject.put("adspace_id", adspacesEntity.getAdspaceId());
            jsonObject.put("adspace_type", adspacesEntity.getAdspaceType());
            jsonObject.put("adspace_position", adspacesEntity.getAdspacePosition()); 
            jsonObject.put("allowed_html", adspacesEntity.isAllowedHtml());
            jsonObject.put("width", adspacesEntity.getWidth());
            jsonObject.put("height", adspacesEntity.getHeight());
            jsonObject.put("impression_num", adspacesEntity.getImpressionNum());
            jsonObject.put("keywords", adspacesEntity.getKeyWords());
            jsonObject.put("channel", adspacesEntity.getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    /**
     * SDK配置的广告位类型转换为360广告位类型：1→Banner，2→插屏，3→开屏，4→原生，其他按Banner处理
     */
    public static int convAdsTypeForDspConfigInfo(int adsType) {
    	// Starting from Banner means any unmatched code, such as 0, 5 or a negative value, comes
    	// back as 5. The result is only ever 5, 2, 6 or 4, so the video, focus and opening-link
    	// types are never produced here. For example, adsType 3 returns 6.
    	int adspaceType = AD_SPACE_TYPE_BANNER;
    	if (adsType == 1) {
    		adspaceType = AD_SPACE_TYPE_BANNER;
    	}else if (adsType == 2) {
    		adspaceType = AD_SPACE_TYPE_INTERSTITIAL;
    	}else if (adsType == 3) {
    		adspaceType = AD_SPACE_TYPE_OPENING;
    	}else if (adsType == 4) {
    		adspaceType = AD_SPACE_TYPE_NATIVE;
    	}
    	
    	return adspaceType;
    }
}
