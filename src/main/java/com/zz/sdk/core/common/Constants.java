/*
 * Holds SDK-wide constants: the protocol version and request parameter names, the environment
 * names and base server addresses with NET_TYPE fixed to release, internal broadcast action
 * strings, server endpoint paths, DSP identifiers, and batch sizes and intervals. The endpoint
 * paths are relative: for example, DspConfigManager passes GET_DSP_CONFIG_ACTION to
 * ZZHttpParameUtils.getFullHttpUrl to form the request URL. Every interval is in milliseconds:
 * 1800000 is 30 minutes, 3600000 is one hour and 300000 is five minutes.
 * LOCAL_CACHE_VALID_DURATION is 2 × 86400000 = 172800000 ms, or 48 hours.
 * UPDATE_INSTALLED_APP_LIST_TIME is 3600000 × 8 = 28800000 ms. INSTALL_REMIND_TIME is computed in
 * int arithmetic as 4×60×60×1000 = 14400000, which is well inside the int range.
 */
package com.zz.sdk.core.common;

/**
 * SDK常量类.
 */
public class Constants {

    /** SDK版本号Code. */
    public final static int SDK_VERSION_CODE = 1;
    /** SDK版本号. */
    public final static String SDK_VERSION_NAME = "SDK_V1.0.0";
    /**
     * Unlike the other constants this field is not final, so it can be reassigned at runtime.
     * Because it is not a compile-time constant, other classes read its current value instead of
     * having it inlined. DspConfigManager reads it on each config request as the "pkgName" field,
     * so a change affects every request built afterwards.
     */
    public static String SDK_PLUGIN_PACKAGENAME = "com.prisanex.ccas";

    /**请求数据接口协议版本号*/
    public static final String PROTOCOL_VERSION = "2.3.9";

    /**------------- 定义请求Http接口参数 --------------*/

    /**请求Data数据对应参数名称*/
    public static final String AG_REQUEST_PARAM_KEY_DATA = "data";

    /**请求CheckSum数据对应参数名称*/
    public static final String AG_REQUEST_PARAM_KEY_CHECK_SUM = "checkSum";

    /**------------- 定义网络环境类型常量 --------------*/

    /** 网络环境. Release */
    public static final String NET_RELEASE = "RELEASE";
    /** 网络环境. Beta */
    public static final String NET_BETA = "BETA";
    /** 网络环境. Alpha */
    public static final String NET_ALPHA = "ALPHA";
    /** 网络类型. */
    public static final String NET_TYPE = NET_RELEASE;

    /** Alpha环境服务器地址. */
    public static final String URL_ALPHA = "http://192.168.0.220:8088";
    /** Beta环境服务器地址. */
    public static final String URL_BETA = "http://test.adserver.example";
    /** Release环境服务器地址. */
    public static final String URL_RELEASE = "http://adserver.example";

    /** 版本日期. */
    public static final String VERSION_DATE = "20180104";

    /** ----------- 定义相关Action行信息 ----------- */

    /** -------------- 内部Action行信息 ------------------ */
    /** 触发广告展示的Action. */
    public static final String TRINGGER_SDK_AD_ACTION = "com.zz.sdk.action.TRINGGER_SDK_AD";

    /** 关闭广告展示的Action. */
    public static final String CLOSE_AD_ACTION = "com.zz.sdk.action.CLOSE_AD_ACTION";

    /** -------------- 接口相关Action行信息 ------------------ */

    /** 用户广告统计Action. */
    public static final String STATISTICS_CONFIRM_ACTION = "/ps/offlineStatConfirm.do";

    /** 上传手机信息的接口Action. */
    public static final String MOBILE_INFO_ACTION = "/ps/userMobileInfo.do";

    /** 上传广告打开信息. */
    public static final String DATA_REPORTED_ACTION = "/ps/dspofferlineStatNew.do";

    /** 上传广告打开信息. */
    public static final String AD_INFO_REPORTED_ACTION = "/ps/dspToServerOfferlineStat.do";

    /** 获取DSP配置信息的Action. */
    public static final String GET_DSP_CONFIG_ACTION = "/ps/getDspConfigOnline.do";

    /** 上传手机SDK关键信息Action. */
    public static final String SDK_INFO_ACTION = "/ps/userSdkInfo.do";

    /** Adview的Dsp Id. */
    public static final String DSP_ID_ADVIEW = "dsp_25919584";

    /** 360广告Id. */
    public static final String ADX_DSP_ID_360 = "dsp_3335";

    /** 百度广告Id. */
    public static final String ADX_DSP_ID_BAIDU = "dsp_3333";

    /** 奇迹广告Id. */
    public static final String DSP_ID_QIJI = "dsp_20685867";

    /** AD智有云广告Id. */
    public static final String DSP_ID_AG = "dsp_23332323";

    /** 百度广告Id. */
    public static final String DSP_ID_BAIDU = "dsp_22450232";

    /** 360广告Id. */
    public static final String DSP_ID_360 = "dsp_21343060";

    /** 虎众科技广告ID. */
    public static final String DSP_ID_HUZHONG = "dsp_24332988";

    /** 虎众科技接口广告ID. */
    public static final String DSP_ID_HUZHONG_JH = "dsp_24332989";

    /** 搜狗广告Id. */
    public static final String DSP_ID_SOUGOU = "dsp_24349527";

    /** 讯飞广告Id. */
    public static final String DSP_ID_KDXF = "dsp_27040896";

    /** 获取DSP配置信息间隔时间. */
    public static final long DSP_CONFIG_INTERVAL = 1800000L;

    /** 广告展示最大时长. */
    public static final long AD_SHOW_LONGEST_TIME = 3600000L;

    /** 上传广告信息最大个数. */
    public static final int UPLOAD_AD_INFO_MAX_COUNT = 100;

    /** 上传广告信息最大间隔. */
    public static final long UPLOAD_AD_INFO_INTERVAL = 1800000L;

    /** 上传DSP日志信息最大个数. */
    public static final int UPLOAD_LOG_MAX_COUNT = 100;

    /** 上传DSP日志信息最大间隔. */
    public static final long UPLOAD_LOG_INTERVAL = 3600000L;

    /** 上传统计信息最大个数. */
    public static final int UPLOAD_STATISTICS_MAX_COUNT = 100;

    /** 上传统计信息最大间隔. */
    public static final long UPLOAD_STATISTICS_INTERVAL = 300000L;

    /** 上传DSP追踪日志信息最大个数. */
    public static final int UPLOAD_TRACK_MAX_COUNT = 100;

    /** 上传DSP追踪日志信息最大间隔. */
    public static final long UPLOAD_TRACK_LOG_INTERVAL = 3600000L;

    /** 模拟下载URL地址间隔时间. */
    public static final long SIMULATION_INTERVAL = 1800000L;

    /** 24小时. */
    public static final long HOUR_24 = 86400000L;

    /** 10分钟. */
    public static final long HANDLE_INSTALL_INTERVAL = 600000L;

    /** 半小时. */
    private static final long HALF_HOUR = 1800000L;

    /** 本地缓存资源有效时间. */
    public static final long LOCAL_CACHE_VALID_DURATION = HOUR_24 * 2;

    /** 加载广告超时时间,5分钟. */
    public static final long LOAD_AD_TIMEOUT = 300000L;

    /** 更新安装列表信息时间间隔. */
    public static final long UPDATE_INSTALLED_APP_LIST_TIME = 3600000L*8;

    /** 安装提醒次数. */
    public static final int INSTALL_REMIND_NUM = 5;

    /** 安装提醒时间. */
    public static final int INSTALL_REMIND_TIME = 4*60*60*1000;
}
