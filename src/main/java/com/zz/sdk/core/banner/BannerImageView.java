/*
 * Shows a full-size image banner, with the close view and action button added after the image.
 * BannerMainView creates it, adds it to its item layout and passes the cached image path and the
 * ad entity to updateView.
 */
package com.zz.sdk.core.banner;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CustomImageView;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * Banner图片广告View<br>
 */
public class BannerImageView extends BaseBannerView {

	public final static int imageId = 143230244;

	private CustomImageView mBannerImageView;

	public BannerImageView(BannerMainView bannerMainView) {
		super(bannerMainView);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		this.mBannerImageView = new CustomImageView(getContext());
		this.mBannerImageView.setId(imageId);
		// The image itself is registered with BannerMainView.setClickAdEvent, with no banner view
		// passed.
		this.mBannerMainView.setClickAdEvent(this.mBannerImageView, null, false);
		// -1 is MATCH_PARENT for both sides, so the image fills the banner.
		addView(this.mBannerImageView, new RelativeLayout.LayoutParams(-1, -1));

		addView(this.mCloseView);

		createActionBtn(Color.parseColor("#FFEC1A"), Color.parseColor("#40000000"), Color.parseColor("#80000000"));
		addView(this.mTextBtnView);
	}

	public void updateView(String imagePath, ZZAdEntity mZZAdEntity) {
		if (this.mBannerImageView != null) {
			// The image is read from the local path BannerMainView cached, not from the ad's URL.
			this.mBannerImageView.setImagePathForSD(imagePath);
		}
		updateActionBtnView(mZZAdEntity);
	}

	@Override
	public void onDestory() {
		super.onDestory();
		if (this.mBannerImageView != null) {
			this.mBannerImageView.onDestroy();
			ViewUtils.recycle(this.mBannerImageView);
			this.mBannerImageView = null;
		}
	}

}
