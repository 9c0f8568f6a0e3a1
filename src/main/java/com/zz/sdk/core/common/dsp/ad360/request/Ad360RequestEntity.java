/*
 * Builds the top-level 360 ad request: the bid id, app, device, slot list and client fields.
 * generateJsonObject assembles the whole body by handing each nested part to the matching entity's
 * serializer. Data passes from this object down to Ad360AppEntity, to Ad360DeviceEntity (and from
 * there to Ad360DeviceIdEntity), and to Ad360AdSlotEntity. Each returns a JSONObject or JSONArray
 * that is put under a fixed key.
 */
package com.zz.sdk.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONObject;

/**
 * 360sdk广告请求参数实体类
 * 
 */
public class Ad360RequestEntity {

    private String mBid;//Bid请求ID
    private Ad360AppEntity mApp;//应用信息 
    private Ad360DeviceEntity mDevice;//设备信息 
    /**
     * Stored by reference, so serialization reads the list when generateJsonObject runs, not when
     * it is set.
     */
    private List<Ad360AdSlotEntity> mAdspaceList;//广告位信息 
    private String mUid;//用户ID 
    private String mIp;//客户端IP 
    private String mUserAgent;//User Agent  
    private int mNetworkType;//网络类型
    private double mLongitude;//经度  
    private double mLatitude;//纬度  
    private String mExt;//媒体扩展字段 

    public String getBid() {
        return mBid;
    }
    public void setBid(String bid) {
        mBid = bid;
    }
    public Ad360AppEntity getApp() {
        return mApp;
    }
    public void setApp(Ad360AppEntity app) {
        mApp = app;
    }
    public Ad360DeviceEntity getDevice() {
        return mDevice;
    }
    public void setDevice(Ad360DeviceEntity device) {
        mDevice = device;
    }
    public List<Ad360AdSlotEntity> getAdspaceList() {
        return mAdspaceList;
    }
    public void setAdspaceList(List<Ad360AdSlotEntity> adspaceList) {
        mAdspaceList = adspaceList;
    }
    public String getUid() {
        return mUid;
    }
    public void setUid(String uid) {
        mUid = uid;
    }
    public String getIp() {
        return mIp;
    }
    public void setIp(String ip) {
        mIp = ip;
    }
    public String getUserAgent() {
        return mUserAgent;
    }
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }
    public int getNetworkType() {
        return mNetworkType;
    }
    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }
    public double getLongitude() {
        return mLongitude;
    }
    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
    public double getLatitude() {
        return mLatitude;
    }
    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }
    public String getExt() {
        return mExt;
    }
    public void setExt(String ext) {
        mExt = ext;
    }
    
    
    /**
     * Returns null only for a null request. A missing app or device, or a null or empty slot list,
     * makes the nested serializer return null, and putting null removes the key. So app, device or
     * adspaces can be absent from the result without any error, and null string fields are dropped
     * the same way.
     */
    public static JSONObject generateJsonObject(Ad360RequestEntity requestEntity) {
        JSONObject jsonObject = null;
        if (requestEntity == null) {
            return jsonObject; 
        }
        jsonObject = new JSONObject();
        try {
            jsonObject.put("bid", requestEntity.getBid());  
            jsonObject.put("app", Ad360AppEntity.generateJsonObject(requestEntity.getApp())); 
            jsonObject.put("device", Ad360DeviceEntity.generateJsonObject(requestEntity.getDevice())); 
            jsonObject.put("adspaces", Ad360AdSlotEntity.generateJsonArray(requestEntity.getAdspaceList())); 
            jsonObject.put("uid", requestEntity.getUid()); 
            jsonObject.put("ip", requestEntity.getIp()); 
            jsonObject.put("user_agent", requestEntity.getUserAgent()); 
            jsonObject.put("network_type", requestEntity.getNetworkType());  
            // Longitude and latitude default to 0.0 and are written whenever no error occurs. A
            // NaN or infinite value makes org.json throw, so the catch returns the object without
            // longitude, latitude and ext.
            jsonObject.put("longitude", requestEntity.getLongitude()); 
            jsonObject.put("latitude", requestEntity.getLatitude()); 
            jsonObject.put("ext", requestEntity.getExt()); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
