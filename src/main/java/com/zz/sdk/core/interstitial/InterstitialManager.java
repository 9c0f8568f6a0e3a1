/*
 * Singleton entry point that holds one InterstitialMainView at a time and passes show requests,
 * broadcast actions and teardown to it.
 */
package com.zz.sdk.core.interstitial;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * 插屏广告管理
 */
public class InterstitialManager {
	/**
	 * Declared volatile for the double-checked creation in getInstance.
	 */
	private volatile static InterstitialManager sInstance;
	private InterstitialMainView mInterstitialMainView;

	private InterstitialManager() {
	}

	public static InterstitialManager getInstance() {
		if (sInstance == null) {
			synchronized (DspAdManager.class) {
				if (sInstance == null) {
					sInstance = new InterstitialManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 显示插屏
	 * 
	 * @param zzAdEntity
	 *            数据
	 */
	public void showInterstitial(ZZAdEntity zzAdEntity) {
		// Without a container, an existing main view is reused; the container overload always
		// builds a new one.
		if (null == mInterstitialMainView) {
			mInterstitialMainView = new InterstitialMainView();
		}
		mInterstitialMainView.showAdView(zzAdEntity);
	}

	/**
	 * 显示插屏
	 * 
	 * @param activityInertView
	 *            要展示的父view容器
	 * @param zzAdEntity
	 *            数据
	 */
	public void showInterstitial(ZZAdEntity zzAdEntity, RelativeLayout activityInertView) {
		// A new main view is built on every call so that it is bound to the given container.
		mInterstitialMainView = new InterstitialMainView(activityInertView);
		mInterstitialMainView.showAdView(zzAdEntity);
	}

	/**
	 * 插屏广告消息接收器
	 */
	public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
		if (null != mInterstitialMainView) {
			mInterstitialMainView.onActionReceiver(receiver, intent);
		}
	}

	public void onDestory() {
		if (null != mInterstitialMainView) {
			mInterstitialMainView.onDestory();
			// Clearing the reference makes the next showInterstitial create a fresh main view.
			mInterstitialMainView = null;
		}
	}
}
