/*
 * Keeps one process-wide BannerMainView behind a lazily created singleton and forwards show,
 * broadcast and destroy calls to it. The no-layout showBanner reuses the current view. The layout
 * variant always replaces it with a new view bound to that layout.
 */
package com.zz.sdk.core.banner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * Banner广告管理类<br>
 */
public class BannerManager {

    private BannerMainView mBannerMainView;
    /**
     * volatile, together with the double-checked lock in getInstance, makes other threads see a
     * fully constructed instance.
     */
    private static volatile BannerManager sInstance;

    private BannerManager() {

    }

    public static BannerManager getInstance() {
        if (sInstance == null) {
            synchronized (BannerManager.class) {
                if (sInstance == null) {
                    sInstance = new BannerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 展示横幅广告<br>
     */
    public void showBanner(ZZAdEntity zzAdEntity) {
        if (this.mBannerMainView == null) {
            this.mBannerMainView = new BannerMainView();
        }
        this.mBannerMainView.showAdView(zzAdEntity);
    }

    public void showBanner(ZZAdEntity zzAdEntity, RelativeLayout layout) {
        // Both branches end with a fresh BannerMainView for the given layout, so any earlier view
        // is replaced.
        if (this.mBannerMainView != null) {
            this.mBannerMainView = null;
            this.mBannerMainView = new BannerMainView(layout);
        } else {
            this.mBannerMainView = new BannerMainView(layout);
        }

        this.mBannerMainView.showAdView(zzAdEntity);
    }


    public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
        // Broadcasts are ignored while no banner view exists.
        if (this.mBannerMainView != null) {
            this.mBannerMainView.onActionReceiver(receiver, intent);
        }
    }

    /**
     * 关闭Banner广告<br>
     */
    public void onDestory() {
        if (this.mBannerMainView != null) {
            this.mBannerMainView.onDestory();
            this.mBannerMainView = null;
        }
    }
}
