/*
 * Builds the pure-image splash layout: a CustomImageView inside a RelativeLayout inserted beneath
 * this view's other children, plus a horizontally centred action button whose colours and text
 * come from the ad entity. SplashMainView registers click handling on the image, then calls
 * updateView with a local image file. onConfigurationChanged re-applies sizes and the paddings,
 * which are halved in landscape, and onDestory releases the image.
 */
package com.zz.sdk.core.splash;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CustomImageView;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

public class SplashImageView extends BaseSplashView {

	private CustomImageView mInterstitialImageView;

	@SuppressWarnings("deprecation")
	public SplashImageView(SplashMainView interstitialMainView) {
		super(interstitialMainView);

		// These are kept in fields because onConfigurationChanged reapplies them, and initView
		// below reads both, so they must be set before it runs.
		mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
		mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);

		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mAdMainLayout = new RelativeLayout(getContext());
		mInterstitialImageView = new CustomImageView(getContext());
		mInterstitialMainView.setClickAdEvent(mInterstitialImageView,
				mAdMainLayout, false);

		mAdMainLayout.addView(mInterstitialImageView);
		// Index 0 keeps the image under the action layout added later, so the button stays on top.
		this.addView(mAdMainLayout, 0, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mActionLayout = new LinearLayout(getContext());
		mActionLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		mActionLayout
				.setPadding(
						0,
						(DeviceUtils.isOrientationLandscape(getContext())) ? (mActionLayoutTopPadding / 2)
								: mActionLayoutTopPadding, 0, 0);
		mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// createActionBtn creates mActionBtnView, which the following lines size and attach.
		createActionBtn(true, Color.parseColor("#FEF3B5"),
				Color.parseColor("#F15D35"), Color.parseColor("#E5542D"));
		mActionBtnView.setLayoutParams(new RelativeLayout.LayoutParams(
				mActionBtnWidth, DrawUtils.calculateHeight(getContext(), 75)));
		mActionLayout.addView(mActionBtnView);

		this.addView(mActionLayout);

		if (mCloseBtnView != null) {
			// Bottom padding is halved in landscape, so 40 becomes 20, and the same rule is
			// reapplied on rotation.
			mCloseBtnView
					.setPadding(
							0,
							0,
							0,
							(DeviceUtils.isOrientationLandscape(getContext())) ? (mCloseBtnBottomPadding / 2)
									: mCloseBtnBottomPadding);
		}
	}

	/**
	 * A null entity leaves the button text empty; the image is sized to the main view's current
	 * width and height before its file is loaded.
	 */
	public void updateView(String filePath, ZZAdEntity entity) {

		updateActionBtnView(entity);

		if (mActionBtnView != null) {
			mActionBtnView.setText((entity != null) ? entity.getActionBtnText()
					: "");
		}

		if (mInterstitialImageView != null) {
			if (mInterstitialMainView != null) {
				mInterstitialImageView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								mInterstitialMainView.getWidth(),
								mInterstitialMainView.getHeight()));
			}
			mInterstitialImageView.setImagePathForSD(filePath);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mInterstitialImageView != null && mInterstitialMainView != null) {

			mInterstitialMainView.initAdLayouSize(
					mInterstitialMainView.getWidth(),
					mInterstitialMainView.getHeight());

			// After rotation the image fills its parent instead of keeping the fixed size set in
			// updateView.
			mInterstitialImageView
					.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));

			if (mActionLayout != null) {
				mActionLayout
						.setPadding(
								0,
								(DeviceUtils
										.isOrientationLandscape(getContext())) ? (mActionLayoutTopPadding / 2)
										: mActionLayoutTopPadding, 0, 0);
			}

			if (mActionBtnWidth > 0 && mActionBtnView != null
					&& mActionBtnView.getLayoutParams() != null) {
				// Caps the button at the main view's width when that width is positive: 800
				// against a 720-wide main view becomes 720, while 600 stays 600.
				mActionBtnView.getLayoutParams().width = ((mInterstitialMainView
						.getWidth() > 0) && (mActionBtnWidth > mInterstitialMainView
						.getWidth())) ? mInterstitialMainView.getWidth()
						: mActionBtnWidth;
			}

			if (mCloseBtnView != null) {
				mCloseBtnView
						.setPadding(
								0,
								0,
								0,
								(DeviceUtils
										.isOrientationLandscape(getContext())) ? (mCloseBtnBottomPadding / 2)
										: mCloseBtnBottomPadding);
			}
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		// Nulling the field makes repeated teardown calls skip the image.
		if (mInterstitialImageView != null) {
			mInterstitialImageView.onDestroy();
			ViewUtils.recycle(mInterstitialImageView);
			mInterstitialImageView = null;
		}
	}
}
