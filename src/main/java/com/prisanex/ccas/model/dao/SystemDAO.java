/*
 * Keeps small app-wide settings in CacheDAO under fixed string keys, and wraps the system
 * endpoints for upgrade checks, feedback and app-start reporting. It also opens ShareSDK share
 * panels. Getters return a default when nothing is stored, and setters overwrite the key. The LBS
 * and update-URL accessors are static, so code such as CountDAO.packCountData reads them without
 * the singleton, and their keys use the SystemUtils prefix rather than SystemDAO. Network calls go
 * through BaseDAO.executePostRequest, so a failed envelope throws.
 */
package com.prisanex.ccas.model.dao;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.Config;
import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dto.VersionDTO;
import com.prisanex.ccas.util.SystemUtils;

import java.util.Set;

import org.json.JSONObject;

/**
 * System Data Access Object
 * 主要存储系统相关的临时信息
 */
public class SystemDAO extends BaseDAO
{
	public static final String TAG = "SystemDAO";
	
	private static SystemDAO instance = null;
	
	private Context mContext;
	
	/**
	 * Lazily creates the single instance, which holds the application context from AppContext. The
	 * method is synchronized so that concurrent first calls do not build two instances.
	 */
	public static synchronized SystemDAO getInstance()
	{
		if(instance == null)
			instance = new SystemDAO();
		return instance;
	}

	private SystemDAO() 
	{
		mContext = AppContext.getContext();
	}
	
	//功能介绍是否显示过的标识
	public boolean checkIntroduce()
	{
		// Returns false until setHasIntroduce has stored true under the same key.
		boolean flag = CacheDAO.getBoolean("SystemDAO.HAS_INTRODUCE", false);
		return flag;
	}
	
	//设置功能介绍已显示标识
	public void setHasIntroduce()
	{ 
		CacheDAO.saveBoolean("SystemDAO.HAS_INTRODUCE", true);
	}
	
	//定时器配置
	public long getTimerConfig()
	{ 
    	// Returns 0 when no timer value has been saved.
    	long time = CacheDAO.getLong("SystemDAO.TIMER_CONFIG", 0);
		return time;
	}
	
	//定时器配置
	public void setTimerConfig(long time)
	{
		CacheDAO.saveLong("SystemDAO.TIMER_CONFIG", time);
	}
	
	//定时器选择配置
	public int getTimerPosition()
	{
    	// Returns position 0 when no selection has been saved.
    	int position = CacheDAO.getInt("SystemDAO.TIMER_POSITION", 0);
		return position;
	}
	
	//定时器选择配置
	public void setTimerPosition(int position)
	{
		CacheDAO.saveInt("SystemDAO.TIMER_POSITION", position);
	}

	//定时壁纸集合配置
	public Set<String> getTimerSet()
	{
		// Returns null, not an empty set, when nothing has been saved, so callers must check
		// before iterating.
		Set<String> value = CacheDAO.getStringSet("SystemDAO.TIMER_SET", null);

		return value;
	}

	//定时壁纸集合配置
	public void setTimerSet(Set<String> value)
	{
		CacheDAO.saveStringSet("SystemDAO.TIMER_SET", value);
	}

	//地理位置信息(LBS)
	public static String getLBS()
	{
		// Returns the raw JSON text last passed to saveLBS, or null if none. CountDAO parses this
		// text and sends an empty object on null.
		String json = CacheDAO.getString("SystemUtils.LBS", null);
		return json;
	}
	
	//保存地理位置信息(LBS)
	public static void saveLBS(String json)
	{
		CacheDAO.saveString("SystemUtils.LBS", json);
	}
	
	//获取App最新下载地址
	public static String getUpdateUrl()
	{
		// Returns null until saveUpdateUrl has stored a value.
		String url = CacheDAO.getString("SystemUtils.UPDATE_URL", null);
		return url;
	}
	
	public static void saveUpdateUrl(String value)
	{
		CacheDAO.saveString("SystemUtils.UPDATE_URL", value);
	}
	
	public VersionDTO checkUpgrade() throws Exception
	{
		// Reports the installed channel, sub-channel, version name and version code, so the server
		// can decide whether a newer build exists.
		JSONObject request = new JSONObject();
		request.put("channelCode", SystemUtils.getChannelId());
		request.put("subChannelCode", SystemUtils.getSubChannelId());
		request.put("version", SystemUtils.getAppVersionName());
		request.put("versionCode", SystemUtils.getAppVersionCode());

		String url = Config.getServerUrl() + "/updateManager/api/v1/update";
		String responseStr = executePostRequest(url, request);
		
		JSONObject response = new JSONObject(responseStr);
		//升级版本时：code为3
		if(response.getInt("code") == 3)
		{
			// Only this branch parses versionInfo; any other code yields null. A failed envelope
			// throws before this point is reached.
			JSONObject versionInfo = response.getJSONObject("versionInfo");
			VersionDTO version = VersionDTO.parse(versionInfo);
			return version;
		}
    	else
    		return null;

	}

	public void feedback(String uuid, String content, String attach) throws Exception
	{
		JSONObject request = new JSONObject();
		request.put("uid", uuid);
		request.put("content", content);
		request.put("attach", attach);
		request.put("phoneModel", SystemUtils.getDeviceModel());
		request.put("pVersion", SystemUtils.getAppVersionName());
		request.put("sysVersion", SystemUtils.getSDKVersion());
		
		String url = Config.getServerUrl() + "/qt/api/v1/feedback";
		// The reply's data is ignored; success is known only because no exception was thrown.
		executePostRequest(url, request);
	}

	public void appStart() throws Exception
	{
		JSONObject request = new JSONObject();
		request.put("channelId", SystemUtils.getChannelId());
		request.put("subChannelId", SystemUtils.getSubChannelId());
		request.put("mid", SystemUtils.getDeviceMID());
		request.put("appid", SystemUtils.getAppID());
		request.put("pVersion", SystemUtils.getAppVersionName());
		request.put("sdkVersion", "");
		request.put("mac", SystemUtils.getDeviceMAC());
		// activeType is 1 when SystemUtils reports a system app and 0 otherwise. sdkVersion and
		// protocolVersion are sent as empty strings.
		request.put("activeType", SystemUtils.isSystemApp() ? 1 : 0);
		request.put("protocolVersion", "");
		
		String url = Config.getServerUrl() + "/qtuser/api/v1/qtOpen";
		executePostRequest(url, request);
	}

	/**
	 * Opens the share panel for one platform. The text is the given name followed, in parentheses,
	 * by the app's share text and the server's share link, and the image URL supplies the picture.
	 * The panel is shown on the application context held in mContext.
	 */
	public void shareImage(Platform platform, String name, String image)
	{
		
		OnekeyShare oks = new OnekeyShare();
		// 关闭静默分享
		oks.setSilent(false);
		// 设置面板主题
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		// 指定要分享的平台
		oks.setPlatform(platform.getName());
		// 分享的文本
		oks.setText(name
				+ "( "
				+ mContext.getString(R.string.share_text_app)
				+ " "
				+ Config.getServerUrl()
				+ "/qtshare/api/v1/redishare )");
		// 分享的图片
		oks.setImageUrl(image);
		// 显示分享面板
		oks.show(mContext);
	}

	/**
	 * Shares the app itself with a fixed introduction image. The callback below replaces these
	 * defaults for the four named platforms.
	 */
	public void shareApp(Platform platform)
	{
		
		OnekeyShare oks = new OnekeyShare();
		// 关闭静默分享
		oks.setSilent(false);
		// 设置面板主题
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		// 指定要分享的平台
		oks.setPlatform(platform.getName());
		// 分享的文本
		oks.setText(mContext.getString(R.string.share_text_app)
				+ " "
				+ Config.getServerUrl()
				+ "/qtshare/api/v1/redishare");
		// 分享图片
		oks.setImageUrl("http://res.example/iad/jpg/qiantuintroduce.jpg");

		// 针对不同平台自定义分享文本
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
		{
			// Overrides the default text and image per platform. Both Wechat variants send a link
			// share with url, title, text and icon. QQ and QZone put the link in titleUrl instead,
			// and QZone also adds the app name and link as site details. Any other platform keeps
			// the text and image set on the panel.
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare)
			{
				if (Wechat.NAME.equals(platform.getName()))
				{
					paramsToShare.setShareType(4);
					paramsToShare.setUrl(Config.getServerUrl() + "/qtshare/api/v1/redishare");
					paramsToShare.setTitle(mContext.getString(R.string.share_text_app));
					paramsToShare.setText(mContext.getString(R.string.share_text_app));
					paramsToShare.setImageUrl("http://res.example/iad/jpg/qiantuicon.png");
				}
				else if (WechatMoments.NAME.equals(platform.getName()))
				{
					paramsToShare.setShareType(4);
					paramsToShare.setUrl(Config.getServerUrl() + "/qtshare/api/v1/redishare");
					paramsToShare.setTitle(mContext.getString(R.string.share_text_app));
					paramsToShare.setText(mContext.getString(R.string.share_text_app));
					paramsToShare.setImageUrl("http://res.example/iad/jpg/qiantuicon.png");
				}
				else if (QQ.NAME.equals(platform.getName()))
				{
					paramsToShare.setTitle(mContext.getString(R.string.share_text_app));
					paramsToShare
							.setTitleUrl(Config.getServerUrl() + "/qtshare/api/v1/redishare");
					paramsToShare.setText(mContext.getString(R.string.share_text_app));
					paramsToShare.setImageUrl("http://res.example/iad/jpg/qiantuicon.png");
				}
				else if (QZone.NAME.equals(platform.getName()))
				{
					paramsToShare.setTitle(mContext.getString(R.string.share_text_app));
					paramsToShare
							.setTitleUrl(Config.getServerUrl() + "/qtshare/api/v1/redishare");
					paramsToShare.setText(mContext.getString(R.string.share_text_app));
					paramsToShare.setImageUrl("http://res.example/iad/jpg/qiantuicon.png");
					paramsToShare.setSite(mContext.getString(R.string.app_name));
					paramsToShare.setSiteUrl(Config.getServerUrl() + "/qtshare/api/v1/redishare");
				}
			}
		});
		// 显示分享面板
		oks.show(mContext);
		
	}
}
