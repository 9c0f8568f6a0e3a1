/*
 * Null-tolerant helpers for string cleanup, type conversion and collection conversion. Each
 * converter falls back to the input or to a caller-supplied default when the value is null,
 * malformed or throws, so callers never see a parse exception. The number and boolean converters
 * go through toString, which trims, and toInteger first checks the text with isInt. The list,
 * array and JSONArray converters drop empty entries and return null rather than an empty
 * collection for null or empty input. The URL helpers classify a string by its URI scheme.
 */
package com.zz.sdk.framework.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {

    /**
     * Null or empty input is returned unchanged without touching the regex; an invalid pattern or
     * replacement is logged and the original string is returned.
     */
    public static String replaceAll(String oldStr, String regexStr, String replacementStr) {
        String tmpStr = oldStr;
        if (!TextUtils.isEmpty(oldStr)) {
            try {
                tmpStr = oldStr.replaceAll(regexStr, replacementStr);
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
        }
        return tmpStr;
    }

    /**
     * Null becomes the empty string, so the result is never null; for example " AbC " becomes
     * "abc".
     */
    public static String toLowerCase(Object obj) {
        if (obj == null) {
            obj = "";
        }
        return obj.toString().trim().toLowerCase();
    }

    public static String toString(Object obj) {
        if (obj == null) {
            obj = "";
        }
        return obj.toString().trim();
    }

    /**
     * Unlike toString, null stays null here and an empty string is returned as it is.
     */
    public static String trim(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = str.trim();
        }
        return str;
    }

    /**
     * The cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2; values beyond int range
     * saturate to Integer.MAX_VALUE or MIN_VALUE.
     */
    public static int floatToInt(float value, int defaultValue) {
        return (int) value;
    }

    public static Integer toInteger(Object value, Integer defaultValue) {
        Integer result = defaultValue;
        try {
            // isInt strips all whitespace before matching, so " 1 2 " passes; the same stripping
            // here turns it into "12" before parsing.
            if ((value != null) && isInt(value)) {
                String newStr = value.toString().replaceAll("(\\s)", "");
                if (newStr.length() > 0) {
                    // Digits that pass isInt can still exceed int range, e.g. "99999999999";
                    // Integer.valueOf then throws NumberFormatException, which is swallowed and
                    // the default returned.
                    result = Integer.valueOf(newStr);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * 把Object值转换成Float类型.
     *
     * @param obj Object值
     * @param defaultValulue 默认值
     * @return 转换后的Float值
     */
    public static Float toFloat(Object obj, Float defaultValulue) {
        Float result = defaultValulue;
        try {
            if (obj != null) {
                // Float.valueOf accepts forms such as "1e3" and "NaN" as well as plain decimals;
                // unparsable text is logged and the default kept.
                result =  Float.valueOf(toString(obj));
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<DSP工具>将Object值[" + obj + "]转换成Float类型异常.", e);
        }
        return result;
    }

    /**
     * 把Object值转换成Long类型.
     * @param obj Object值
     * @param defaultValulue 默认值
     * @return 转换后的Long值
     */
    public static Long toLong(Object obj, Long defaultValulue) {
        Long result = defaultValulue;
        try {
            if (obj != null) {
                // The text is trimmed but inner whitespace is not removed, unlike toInteger, so "1
                // 2" fails and the default is returned.
                result =  Long.valueOf(StringUtils.toString(obj));
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<DSP工具>将Object值[" + obj + "]转换成Long类型异常.", e);
        }
        return result;
    }

    /**
     * 把Object值转换成Boolean类型.
     * @param value Object值
     * @param defaultValulue 默认值
     * @return 转换后的Boolean值
     */
    public static Boolean toBoolean(Object value, Boolean defaultValulue) {
        Boolean result = defaultValulue;
        try {
            if (value != null) {
                // Boolean.valueOf never throws: any text other than "true" in any case, such as
                // "yes" or "1", yields false rather than the default, which is used only for null.
                result =  Boolean.valueOf(StringUtils.toString(value));
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<DSP工具>将Object值[" + value + "]转换成Boolean类型异常.", e);
        }
        return result;
    }

    public static boolean isInt(Object value) {
        boolean result = false;
        if (value == null) {
            result = false;
        } else {
            String srcStr = value.toString();
            srcStr = srcStr.replaceAll("(\\s)", "");
            // Matches the whole string: an optional single leading minus, then one or more digits;
            // a leading plus sign or a decimal point fails.
            Pattern p = Pattern.compile("([-]?[\\d]+)");
            Matcher m = p.matcher(srcStr);
            result = m.matches();
        }
        return result;
    }

    /**
     * Only ASCII letters count; accented and other Unicode letters return false.
     */
    public static boolean isLetter(char c) {
        boolean b = false;
        b |= ((c >= 'A') && (c <= 'Z'));
        b |= ((c >= 'a') && (c <= 'z'));
        return b;
    }

    /**
     * 把List<String>转换成String Array
     * @param paramList List
     * @return 返回String Array
     * {@link #stringArrayConvertList(String[])}
     */
    public static String[] listConvertStringArray(List<String> paramList) {
        String[] paramArray = null;
        // A null or empty list yields null, not an empty array; elements are copied as they are,
        // including null or empty ones.
        if (paramList != null && !paramList.isEmpty()) {
            paramArray = new String[paramList.size()];
            for (int index = 0; index < paramList.size(); index++) {
                paramArray[index] = paramList.get(index);
            }
        }
        return paramArray;
    }

    /**
     * 把List<String>转换成String
     * @param paramList List
     * @param separator 分隔符
     * @return 返回String
     */
    public static String listConvertString(List<String> paramList, String separator) {
        String paramString = null;
        if (paramList != null && !paramList.isEmpty()) {
            // A null or empty separator falls back to a comma.
            if (TextUtils.isEmpty(separator)) {
                separator = ",";
            }
            StringBuffer paramBuffer = new StringBuffer();
            for (String param : paramList) {
                if (!TextUtils.isEmpty(param)) {
                    // Null and empty entries are skipped, so ["a","","b"] with "," builds "a,b,"
                    // before trimming.
                    paramBuffer.append(param).append(separator);
                }
            }
            if (paramBuffer.length() > 0) {
                // Removes the one trailing separator; "a,b," has length 4 and is cut to 3, giving
                // "a,b". If every entry was empty nothing was appended, so the result is "" rather
                // than null.
                paramBuffer.setLength(paramBuffer.length() - separator.length());
            }
            paramString = paramBuffer.toString();
        }
        return paramString;
    }

    /**
     * 把String Array转换成List<String>
     * @param paramArray String Array
     * @return List
     * {@link #listConvertStringArray(List)}
     */
    public static List<String> stringArrayConvertList(String[] paramArray) {
        List<String> paramList = null;
        // Null or zero-length input yields null, while an array holding only empty entries yields
        // an empty list.
        if (paramArray != null && paramArray.length > 0) {
            paramList = new ArrayList<String>();
            for (String param : paramArray) {
                if (!TextUtils.isEmpty(param)) {
                    paramList.add(param);
                }
            }
        }
        return paramList;
    }

    /**
     * 把List<String>转换成JSONArray
     * @param paramList List
     * @return 返回JSONArray
     * {@link #jsonArrayConvertList(JSONArray)}
     */
    public static JSONArray listConvertJsonArray(List<String> paramList) {
        JSONArray paramArray = null;
        // Same null rule as stringArrayConvertList; empty entries are not put into the JSONArray.
        if (paramList != null && !paramList.isEmpty()) {
            paramArray = new JSONArray();
            for (String param : paramList) {
                if (!TextUtils.isEmpty(param)) {
                    paramArray.put(param);
                }
            }
        }
        return paramArray;
    }

    /**
     * 把JSONArray转换成List<String>
     * @param paramArray JSONArray
     * @return 返回List
     * {@link #listConvertJsonArray(List)}
     */
    public static List<String> jsonArrayConvertList(JSONArray paramArray) {
        List<String> paramList = null;
        if (paramArray != null && paramArray.length() > 0) {
            paramList = new ArrayList<String>();
            for (int index = 0; index < paramArray.length(); index++) {
                try {
                    // optString turns non-string elements into text, so 5 becomes "5"; elements
                    // that give an empty string are skipped.
                    String param = paramArray.optString(index);
                    if (!TextUtils.isEmpty(param)) {
                        paramList.add(param);
                    }
                } catch (Exception ex) {
                    LogUtils.printStackTrace(ex);
                }
            }
        }
        return paramList;
    }

    /**
     * 将JSONObject转换成Map对象
     * @param objectJson 键为数字、值为字符串数组的JSONObject
     * @return 转换后的Map
     */
    public static Map<Long, List<String>> jsonObjectConvertMap(JSONObject objectJson) {
        // Null input yields null; any non-null object yields a map, possibly empty.
        Map<Long, List<String>> returnMap = null;
        if (objectJson != null) {
            returnMap = new HashMap<Long, List<String>>();
            try {
                Iterator<String> keyIterator = objectJson.keys();
                while (keyIterator.hasNext()) {
                    try {
                        String keyString = keyIterator.next();
                        if (TextUtils.isEmpty(keyString)) {
                            continue;
                        }
                        // Each value is read as text and parsed again as a JSON array; a value
                        // that is not an array makes the constructor throw, and the per-key catch
                        // logs it and moves to the next key.
                        JSONArray jsonArray = new JSONArray(objectJson.optString(keyString, ""));
                        List<String> urlList = new ArrayList<String>();
                        try {
                            for (int indey = 0; indey < jsonArray.length(); indey++) {
                                // Keeps only non-empty elements; for example ["a","",5] gives
                                // ["a","5"].
                                if (!TextUtils.isEmpty(jsonArray.optString(indey, null))) {
                                    urlList.add(jsonArray.optString(indey, ""));
                                }
                            }
                            // The key must parse as a long, so a key like "abc" throws here and
                            // gets no entry. Keys "1" and "01" both become 1L, and the one
                            // iterated later replaces the earlier.
                            returnMap.put(Long.valueOf(keyString), urlList);
                        } catch (Exception ex) {
                            LogUtils.printStackTrace(ex);
                        }
                    } catch (Exception ex) {
                        LogUtils.printStackTrace(ex);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return returnMap;
    }

    /**
     * 是否DeepLink
     * <br>
     * @param urlString URL字符串
     * @return 是否DeepLink
     */
    public static boolean isDeepLink(String urlString) {
        // Anything that is not an http or https URL counts, including null, the empty string and
        // other schemes such as "file".
        return !isHttpUrl(urlString);
    }

    /**
     * 判断URL是否为HTTP协议
     * <br>目前只判断HTTP和HTTPS
     * @param urlString URL字符串
     * @return 是否为HTTP或HTTPS协议
     */
    public static boolean isHttpUrl(String urlString) {
        boolean isHttpUrl = false;
        if (!TextUtils.isEmpty(urlString)) {
            Uri tmpUri = Uri.parse(urlString);
            String scheme = tmpUri.getScheme();
            if ("http".equalsIgnoreCase(scheme)
                    || "https".equalsIgnoreCase(scheme)) {
                isHttpUrl = true;
            }
        }
        return isHttpUrl;
    }
}
