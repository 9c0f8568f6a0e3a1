/*
 * Holds one device identifier together with its id type and hash type. It serializes one entry, or
 * a list of them, to JSON for the device_id array in the device parameters.
 */
package com.zz.sdk.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 360广告请求设备id参数
 * 
 */
public class Ad360DeviceIdEntity {


    private String mDeviceId;//设备号
    private int mDeviceIdType;//设备号类型
    private int mHashType;//设备号类型为IMEI或者MAC时，必须提供其 Hash算法类型
    
    public String getDeviceId() {
        return mDeviceId;
    }
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }
    public int getDeviceIdType() {
        return mDeviceIdType;
    }
    public void setDeviceIdType(int deviceIdType) {
        mDeviceIdType = deviceIdType;
    }
    public int getHashType() {
        return mHashType;
    }
    public void setHashType(int hashType) {
        mHashType = hashType;
    }

    /**
     * A null or empty list gives null rather than an empty array, which leaves device_id out of
     * the enclosing device object. Null entries are skipped.
     */
    public static JSONArray generateJsonArray(List<Ad360DeviceIdEntity> deviceIdEntityList) {
        JSONArray jsonArray = null;
        if (deviceIdEntityList != null && !deviceIdEntityList.isEmpty()) {
            jsonArray = new JSONArray();
            JSONObject obj = null;
            for (Ad360DeviceIdEntity deviceIdEntity : deviceIdEntityList) {
                obj = generateJsonObject(deviceIdEntity);
                if (obj != null) {
                    jsonArray.put(obj);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Returns null for a null entity. Type fields that were never set are written as 0, and a null
     * id string leaves the device_id key out of this object.
     */
    public static JSONObject generateJsonObject(Ad360DeviceIdEntity deviceIdEntity) {
        JSONObject jsonObject = null;
        if (deviceIdEntity == null) {
            return jsonObject; 
        }
        jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceIdEntity.getDeviceId()); //设备号
            jsonObject.put("device_id_type", deviceIdEntity.getDeviceIdType()); //设备号类型
            jsonObject.put("hash_type", deviceIdEntity.getHashType()); //设备号类型为IMEI或者MAC时，必须提供其 Hash算法类型
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
