/*
 * Sends a confirmation for one uploaded statistics batch. uploadStatisticsConfirmInfo checks the
 * context and batch sequence, builds a JSON body through createParam, and posts it asynchronously.
 * Its callbacks only log the outcome. The sequence string is sent as a one-element numeric array,
 * so it must parse as a long.
 */
package com.zz.sdk.core.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传统计数据确认接口 数据
 */
public class StatisticsConfirmUtils {

    /**
     * The seq is the batch number that UploadDataManager used as its upload key; it is captured
     * final so the callbacks can log it.
     */
    public static void uploadStatisticsConfirmInfo(Context context, String url, final String seq) {
        if (context == null || TextUtils.isEmpty(seq)) {
            LogUtils.e("DSP_STATISTICS",
                    "<DSP统计>上传统计确认信息失败, 参数Context[" + context + "]或Seq[" + seq + "]为空.");
            return;
        }

        String param = createParam(context, seq);
        // A null or empty url selects the default confirm path. Any other url still goes through
        // getFullHttpUrl, so callers pass a path, not a full link.
        if (TextUtils.isEmpty(url)) {
            url = ZZHttpParameUtils.getFullHttpUrl("/ps/offlineStatConfirm.do");
        } else {
            url = ZZHttpParameUtils.getFullHttpUrl(url);
        }

        LogUtils.i("DSP_STATISTICS",
                "<DSP统计>调用统计确认接口, 接口链接[" + url + "], 参数[" + param + "].");
        // createParam returns null on any exception, including a seq that is not a valid long;
        // then nothing is sent, although the attempt was already logged above.
        if (TextUtils.isEmpty(param)) return;
        ZZHttpRequestUtils.sendAGHttpRequestForPost(context, null, url, param,
                new ZZHttpRequestUtils.HttpRequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        LogUtils.i("DSP_STATISTICS",
                                "<DSP统计>调用统计确认接口成功, 响应信息[" + seq + ", " + obj + "].");
                    }

                    @Override
                    public void onFailed(Object obj) {
                        LogUtils.e("DSP_STATISTICS",
                                "<DSP统计>调用统计确认接口失败, 错误信息[" + seq + ", " + obj + "].");
                    }

                    @Override
                    public void onException(String msg) {
                        LogUtils.e("DSP_STATISTICS",
                                "<DSP统计>调用统计确认接口异常, 异常信息[" + seq + ", " + msg + "].");
                    }
                });
    }

    /**
     * 创建上传请求参数
     */
    private static String createParam(Context context, String seq) {
        JSONObject paramJSONObj = new JSONObject();
        try {
            paramJSONObj.put("channelId",
                    ZZHttpParameUtils.getChannelId(context));
            paramJSONObj.put("subChannelId",
                    ZZHttpParameUtils.getSubChannelId(context));
            paramJSONObj.put("mid",
                    ZZHttpParameUtils.getMId(context));
            paramJSONObj.put("appid",
                    ZZHttpParameUtils.getAppId(context));
            JSONArray seqJSONArray = new JSONArray();
            // Long.parseLong throws NumberFormatException for a non-numeric seq such as "abc", and
            // the catch below turns that into a null result.
            seqJSONArray.put(Long.parseLong(seq));
            paramJSONObj.put("adCountSeq",
                    seqJSONArray);
            // The count is the fixed string "1", matching the single sequence put in adCountSeq.
            paramJSONObj.put("uploadCount", "1");
            paramJSONObj.put("version",
                    "2.3.9");
            paramJSONObj.put("versionDate",
                    "20180104");
        } catch (Throwable t) {
            LogUtils.u("DSP", "<DSP统计>创建统计确认接口上行参数异常.", t);
            return null;
        }

        return StringUtils.toString(paramJSONObj);
    }

}
