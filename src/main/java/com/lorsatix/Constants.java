/*
 * Shared constant values for the package: click action kinds, report node codes, ad source
 * identifiers, ad kinds with their layout subtypes, and action strings. Code compares these values
 * only for equality, so each must stay distinct within its group.
 */
package com.lorsatix;

public class Constants {
	// 点击动作类型
	public static final int ACTION_TYPE_BROWSER = 1; // 跳转浏览器
	public static final int ACTION_TYPE_OPEN = 2; // 打开应用
	public static final int ACTION_TYPE_WEBVIEW = 3; // WebView打开

	public static final String DSP_PATH = "/.data/dsp/";

	// 处理结点
	public static final String NODE_REQUEST = "REQT"; // 请求广告
	public static final String NODE_PULL = "PULL"; // 拉取广告
	public static final String NODE_ABAN = "ABAN"; // 放弃广告
	public static final String NODE_FAIL = "FAIL"; // 失败
	public static final String NODE_CANCEL = "CANCEL"; // 取消
	public static final String NODE_AUTOC = "AUTOC"; // 自动取消

	// 交互结点
	public static final String NODE_SHOW = "SHOW"; // 广告显示
	public static final String NODE_CLICK = "CLICK"; // 广告点击

	// 打开、下载、安装结点
	public static final String NODE_OPEN = "OPEN"; // 打开成功
	/**
	 * The download and install stages each have a start, done and failed code; each is a short
	 * string unlike every other node code.
	 */
	public static final String NODE_DOWN_START = "DOWN";
	public static final String NODE_DOWN_DONE = "DOWNS";
	public static final String NODE_DOWN_FAILED = "DOWNF";

	public static final String NODE_INSTALL_START = "INSTL";
	public static final String NODE_INSTALL_DONE = "INSLS";
	public static final String NODE_INSTALL_FAILED = "INSLF";

	// 广告DSP
	public static final String ID_HUZHONG = "dsp_huzhong";
	/**
	 * All of these except ID_HUZHONG also appear as literals in the IDS array of DspShowManager,
	 * so renaming one means editing both.
	 */
	public static final String ID_KDXF = "dsp_kdxf";
	public static final String ID_BAIDU = "dsp_22450232";
	public static final String ID_LINGJI = "dsp_lingji";
	public static final String ID_JICHENG = "dsp_jicheng";
	public static final String ID_QIJI = "dsp_qiji";
	public static final String ID_IAD = "dsp_iadmob";
	public static final String ID_360 = "dsp_360";
	public static final String ID_SINA = "dsp_sina";
	public static final String ID_TN = "dsp_tangnuo";
	public static final String ID_ADVIEW = "dsp_adview";
	public static final String ID_BINGRU = "dsp_bingru";
	public static final String ID_SHENMI = "dsp_shenmi";
	public static final String ID_OUPENG = "dsp_oupeng";
	public static final String ID_JUGAO = "dsp_jugao";

	// 广告类型
	public static final int AD_TYPE_BANNER = 1;
	/**
	 * DspShowManager.show maps 1, 2 and 3 to the banner, screen and splash limits; 4 matches no
	 * case there, so it is never allowed.
	 */
	public static final int AD_TYPE_SCREEN = 2;
	public static final int AD_TYPE_WELCOME = 3;
	public static final int AD_TYPE_NATIVE = 4;

	// 横幅广告
	public static final int BANNER_TYPE_IMG = 1;
	/**
	 * Banner subtypes (1, 2, 3, 6) and screen subtypes (4, 5, 7) share one number range without
	 * overlap, so one int names both kind and layout.
	 */
	public static final int BANNER_TYPE_TXT = 2;
	public static final int BANNER_TYPE_IMG_TXT = 3;
	public static final int BANNER_TYPE_H5 = 6;

	// 插屏广告类型
	public static final int SCREEN_TYPE_IMG = 4;
	public static final int SCREEN_TYPE_TXT = 5;
	public static final int SCREEN_TYPE_H5 = 7;

	public static final String ACTION_OPEN = "com.sunrise.security.ACTION_OPEN";

	public static final String ACTION_INSTALL = "com.sunrise.security.ACTION_INSTALL";

	public static final String ACTION_ACTIVE = "com.sunrise.security.ACTION_ACTIVE";

	public static final String ACTION_SHOW = "com.sunrise.security.ACTION_SHOW";

	public static final String ACTION_HOME_KEY = "com.sunrise.security.ACTION_HOME_KEY";

	public static final String ACTION_PHONE_CALL = "com.sunrise.security.ACTION_PHONE_CALL";

}
