package com.zz.sdk.core.common.http;

import android.text.TextUtils;

import com.zz.sdk.framework.utils.LogUtils;

import org.json.JSONObject;

/**
 * MID信息
 * <p>
 * <p>主要存放MID的JSON信息</p>
 */
public class MidInfo {

    private long mCode;
    private String mData;

    public long getCode() {
        return mCode;
    }

    public void setCode(long code) {
        this.mCode = code;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    /**
     * 字符串转换为对象
     * <p>
     * <p>根据给出的JSON字符串形式的信息转换为可操作的Java对象
     */
    public static MidInfo parseJSONObject(final String data) {
        MidInfo info = null;
        if (!TextUtils.isEmpty(data)) {
            info = new MidInfo();
            try {
                JSONObject json = new JSONObject(data);
                info.setCode(json.optLong("code", -1));
                info.setData(json.optString("data", ""));
            } catch (Throwable e) {
                LogUtils.u("", "<MID>解析MID对应JSON异常.", e);
            }
        }
        return info;
    }

    /**
     * 对象转换为JSON对象
     */
    public static JSONObject produceJSONObject(final MidInfo data) {
        JSONObject json = null;
        if (data != null) {
            json = new JSONObject();
            try {
                json.put("code", data.getCode());
                json.put("data", data.getData());
            } catch (Throwable e) {
                LogUtils.u("", "<MID>根据MId信息对象生成JSON异常.", e);
            }
        }
        return json;
    }

}
