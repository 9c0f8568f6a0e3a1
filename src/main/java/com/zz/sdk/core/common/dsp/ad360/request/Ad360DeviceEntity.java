/*
 * Describes the requesting device for a 360 ad request and serializes it to JSON. The device id
 * list is nested under device_id through Ad360DeviceIdEntity.generateJsonArray. Fields are set one
 * at a time through the setters, and generateJsonObject reads them all at the moment it is called,
 * so the output reflects whatever was set before that call. generateJsonArray applies the same
 * conversion to each element of a list.
 */
package com.zz.sdk.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 360广告请求设备参数
 * 
 */
public class Ad360DeviceEntity {

    /**
     * Keeps the caller's list reference as given, so later changes to that list appear in the next
     * serialization.
     */
    private List<Ad360DeviceIdEntity> mDeviceIdList;//设备号 
    private int mOsType;//操作系统标识 1：Android 3：WPhone 
    private String mOsVersion;//操作系统版本 
    private String mBrand;//生产厂商（如Samsung）
    private String mModel;//设备型号/机型（如 iPhone7） 
    private int mDeviceType;//设备类型 0：未知；1：手机；2：PC；3：平板电脑；4：TV/盒子 
    private int mScreenWidth;//设备屏幕宽度 
    private int mScreenHeight;//设备屏幕高度 
    private double mScreenDensity;//设备屏幕像素密度 
    private int mScreenOrientation;//设备横竖屏模式，0：横屏，1：竖屏  
    private int mCarrierId;//运营商ID 1: 移动 2: 联通 3: 电信 4: 其他 
    
    public List<Ad360DeviceIdEntity> getDeviceIdList() {
        return mDeviceIdList;
    }
    public void setDeviceIdList(List<Ad360DeviceIdEntity> deviceIdList) {
        mDeviceIdList = deviceIdList;
    }
    public int getOsType() {
        return mOsType;
    }
    public void setOsType(int osType) {
        mOsType = osType;
    }
    public String getOsVersion() {
        return mOsVersion;
    }
    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }
    public String getBrand() {
        return mBrand;
    }
    public void setBrand(String brand) {
        mBrand = brand;
    }
    public String getModel() {
        return mModel;
    }
    public void setModel(String model) {
        mModel = model;
    }
    public int getDeviceType() {
        return mDeviceType;
    }
    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }
    public int getScreenWidth() {
        return mScreenWidth;
    }
    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }
    public int getScreenHeight() {
        return mScreenHeight;
    }
    public void setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }
    public double getScreenDensity() {
        return mScreenDensity;
    }
    public void setScreenDensity(double screenDensity) {
        mScreenDensity = screenDensity;
    }
    public int getScreenOrientation() {
        return mScreenOrientation;
    }
    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }
    public int getCarrierId() {
        return mCarrierId;
    }
    public void setCarrierId(int carrierId) {
        mCarrierId = carrierId;
    }
    
    /**
     * Returns null for a null or empty list and drops null entries, keeping the remaining entries
     * in order.
     */
    public static JSONArray generateJsonArray(List<Ad360DeviceEntity> deviceEntityList) {
        JSONArray jsonArray = null;
        if (deviceEntityList != null && !deviceEntityList.isEmpty()) {
            jsonArray = new JSONArray();
            JSONObject obj = null;
            for (Ad360DeviceEntity deviceEntity : deviceEntityList) {
                obj = generateJsonObject(deviceEntity);
                if (obj != null) {
                    jsonArray.put(obj);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Returns null only for a null entity. The numeric fields default to 0, so a bare device still
     * sends os_type 0, device_type 0 and a zero screen size. Null String fields are omitted, and
     * so is a null or empty device id list, because the nested array method returns null for those
     * and org.json drops any key put with null.
     */
    public static JSONObject generateJsonObject(Ad360DeviceEntity deviceEntity) {
        JSONObject jsonObject = null;
        if (deviceEntity == null) {
            return jsonObject; 
        }
        jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", Ad360DeviceIdEntity.generateJsonArray(deviceEntity.getDeviceIdList())); //设备号 
            jsonObject.put("os_type", deviceEntity.getOsType()); //操作系统标识 1：Android 3：WPhone 
            jsonObject.put("os_version", deviceEntity.getOsVersion()); //操作系统版本 
            jsonObject.put("brand", deviceEntity.getBrand()); //生产厂商（如Samsung）
            jsonObject.put("model", deviceEntity.getModel()); //设备型号/机型（如 iPhone7） 
            jsonObject.put("device_type", deviceEntity.getDeviceType()); //设备类型 0：未知；1：手机；2：PC；3：平板电脑；4：TV/盒子 
            jsonObject.put("screen_width", deviceEntity.getScreenWidth()); //设备屏幕宽度 
            jsonObject.put("screen_height", deviceEntity.getScreenHeight()); //设备屏幕高度 
            // org.json rejects a NaN or infinite double with JSONException. In that case the catch
            // returns an object that stops at screen_height, without screen_density,
            // screen_orientation or carrier_id.
            jsonObject.put("screen_density", deviceEntity.getScreenDensity()); //设备屏幕像素密度 
            jsonObject.put("screen_orientation", deviceEntity.getScreenOrientation()); //设备横竖屏模式，0：横屏，1：竖屏  
            jsonObject.put("carrier_id", deviceEntity.getCarrierId()); //运营商ID 1: 移动 2: 联通 3: 电信 4: 其他 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
}
