package com.zz.sdk.framework.utils;

import org.json.JSONObject;

/**
 * JSON工具类
 * 
 */
public class JSONUtils {
    
    /**
     * 优化JSONObject.optString()方法，简化外部调用传参
     * @param jsonObject
     * @param param key
     * @return
     */
    public static String optString(JSONObject jsonObject, String param) {
        return optString(jsonObject, param, "");
    }
    
    /**
     * <pre>
     * 优化解析JSON，过滤优化字符串，如“null”为null值
     * 如果param对应的值为“null”，则返回默认值
     * </pre>
     * @param jsonObject 源json对象
     * @param param 要get的json的key
     * @param defaultValue 默认值
     * @return
     */
    public static String optString(JSONObject jsonObject, String param, String defaultValue) {
        String result = defaultValue;
        
        if (jsonObject != null) {
            try {
                String value = jsonObject.optString(param, defaultValue).trim(); // trim
                
                // depure
                if ("null".equals(value) || "NULL".equals(value)) {
                    result = defaultValue;
                } else {
                    result = value;
                }
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
        }
        
        return result;
    }
    
}
