/*
 * A single shared manager that forwards splash requests, broadcasts and teardown to one
 * SplashMainView.
 */
package com.zz.sdk.core.splash;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * 开屏广告展示管理类
 */
public class SplashManager {

	private static volatile SplashManager sInstance;
	private SplashMainView mSplashMainView;

	private SplashManager() {

	}

	public static SplashManager getInstance() {
		if (sInstance == null) {
			// Double-checked locking with the volatile field; the lock is taken on
			// DspAdManager.class.
			synchronized (DspAdManager.class) {
				if (sInstance == null) {
					sInstance = new SplashManager();
				}
			}
		}
		return sInstance;
	}

	public void showSplash(ZZAdEntity entity) {
		if (mSplashMainView == null) {
			// Without a container, the existing main view is reused across calls.
			mSplashMainView = new SplashMainView();
		}
		mSplashMainView.showAdView(entity);
	}

	public void showSplash(ZZAdEntity entity, RelativeLayout containerView) {
		// With a container, a new main view is always built and bound to it, replacing any earlier
		// one.
		if (mSplashMainView != null) {
			mSplashMainView = null;
			mSplashMainView = new SplashMainView(containerView);
		} else {
			mSplashMainView = new SplashMainView(containerView);
		}
		mSplashMainView.showAdView(entity);
	}

	public void onActionReceiver(BroadcastReceiver recevier, Intent intent) {
		if (mSplashMainView != null) {
			mSplashMainView.onActionReceiver(recevier, intent);
		}
	}

	public void onDestory() {
		if (mSplashMainView != null) {
			// The reference is kept after teardown, so a later call to showSplash without a
			// container reuses this instance.
			mSplashMainView.onDestory();
		}
	}
}
