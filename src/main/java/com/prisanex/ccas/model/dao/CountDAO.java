/*
 * Records user actions on papers as rows through CountTable and uploads them to the stat server in
 * batches. Each add method stores one row tagged with an action code and then asks CountDataAction
 * to send. A batch is bounded by the id from getMaxId. That id selects the rows read by
 * getCountDataArray, is sent as adCountSeq by packCountData and confirmData, and is the bound
 * handed to clearCountData.
 */
package com.prisanex.ccas.model.dao;

import android.content.Context;

import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.Config;
import com.prisanex.ccas.model.action.CountDataAction;
import com.prisanex.ccas.model.sqlite.table.CountTable;
import com.prisanex.ccas.util.NetworkUtils;
import com.prisanex.ccas.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountDAO extends BaseDAO
{
	public static final String TAG = "CountDAO";
	
	private static CountDAO instance = null;

	private Context mContext;
	
	public static synchronized CountDAO getInstance()
	{
		if(instance == null)
			instance = new CountDAO();
		return instance;
	}

	private CountDAO() 
	{ 
		mContext = AppContext.getContext(); 
	}
	
	public void addPullCount(String paperId, String propertyId)
	{ this.addCountData(paperId, propertyId, "PULL"); }
	
	public void addClickCount(String paperId, String propertyId)
	{ this.addCountData(paperId, propertyId, "CLICK"); }
	
	public void addDownStartCount(String paperId, String propertyId)
	{ ; }
	
	public void addDownDoneCount(String paperId, String propertyId)
	{ ; }
	
	public void addDownFailedCount(String paperId, String propertyId)
	{ ; }
	
	public void addSetCount(String paperId, String propertyId)
	{ this.addCountData(paperId, propertyId, "SET"); }
	
	public void addDelCount(String paperId, String propertyId)
	{ ; }
	
	public void addShareCount(String paperId, String propertyId)
	{ this.addCountData(paperId, propertyId, "SHARE"); }

	/**
	 * The propertyId from the public methods arrives here as categoryId. A send is requested after
	 * every single insert, so each recorded action triggers CountDataAction.
	 */
	private void addCountData(String paperId, String categoryId, String actionCode)
	{
		CountTable.addCountData(mContext.getContentResolver(), paperId, categoryId, actionCode);
		
		CountDataAction.getInstance().send();
	}

	/**
	 * Caps a batch so its id range spans at most 100 ids. With minId 5 and maxId 250, the gap of
	 * 245 exceeds 99, so 104 is returned and the batch covers ids 5 to 104. With minId 5 and maxId
	 * 60, the 60 stands.
	 */
	public long getMaxId()
	{
		long minId = CountTable.getMinID(mContext.getContentResolver());
		long maxId = CountTable.getMaxID(mContext.getContentResolver());
		
		if(maxId - minId > 99)
			maxId = minId + 99;

		return maxId;
	}

	public JSONArray getCountDataArray(long maxId) throws Exception
	{
		JSONArray countDataArray = CountTable.getCountDataArray(mContext
				.getContentResolver(), maxId);

		return countDataArray;
	}

	public void clearCountData(long maxId)
	{
		CountTable.clearCountData(mContext.getContentResolver(), maxId);
	}

	public JSONObject packCountData(long maxId, JSONArray countDataArray) throws Exception
	{
		//构建信息
		JSONObject request = new JSONObject();
		request.put("appid", SystemUtils.getAppID());
		request.put("channelId", SystemUtils.getChannelId());
		request.put("subChannelId", SystemUtils.getSubChannelId());
		request.put("pVersion", SystemUtils.getAppVersionName());
		request.put("mid", SystemUtils.getDeviceMID());
		request.put("imei", SystemUtils.getDeviceIMEI());
		request.put("imsi", SystemUtils.getDeviceIMSI());
		request.put("network", NetworkUtils.getNetworkInfo());
		request.put("cardType", NetworkUtils.getCardType());
		//地理位置信息
		JSONObject geoStr = new JSONObject();
		geoStr.put("cellId", SystemUtils.getDeviceCellId());
		// LBS comes from the cache as JSON text, and an unparsable value makes JSONObject throw.
		// When nothing is cached an empty object is sent, so lbs is always an object.
		String lbs = SystemDAO.getLBS();
		if(lbs != null)
			geoStr.put("lbs", new JSONObject(lbs));
		else
			geoStr.put("lbs", new JSONObject());
		request.put("geoStr", geoStr);
		//统计数据集合
		JSONArray adCounts = new JSONArray();
		JSONObject item = new JSONObject();
		item.put("adCountList", countDataArray);
		item.put("adCountSeq", maxId);
		adCounts.put(item);
		request.put("adCounts", adCounts);

		return request;
	}
	
	public void uploadData(JSONObject request) throws Exception
	{
		String url = Config.getServerUrl() + "/qtstat/api/v1/stat";
		// The returned data is discarded. Only a failed envelope, surfacing as an exception, tells
		// the caller that the upload did not land.
		executePostRequest(url, request);
	}
	
	public void confirmData(long maxId) throws Exception
	{
		// The confirmation carries the batch's upper id inside a one-element array. It is the same
		// id that packCountData sent as adCountSeq.
		JSONArray adCountSeq = new JSONArray();
		adCountSeq.put(maxId);
		
		JSONObject request = new JSONObject();
		request.put("appid", SystemUtils.getAppID());
		request.put("channelId", SystemUtils.getChannelId());
		request.put("subChannelId", SystemUtils.getSubChannelId());
		request.put("mid", SystemUtils.getDeviceMID());
		request.put("adCountSeq", adCountSeq);

		String url = Config.getServerUrl() + "/qtstat/api/v1/statConfirm";
		executePostRequest(url, request);
	}
}
