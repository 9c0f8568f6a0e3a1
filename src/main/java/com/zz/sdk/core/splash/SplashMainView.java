/*
 * Hosts a splash ad and picks its layout from the entity: pure image, image with text, or HTML.
 * For image ads the picture is fetched on a worker thread through ThreadExecutorProxy, and the
 * sizing, view creation and show call then run on the main thread. The HTML path runs
 * synchronously. Each path sets the shared mWidth and mHeight before building a child view, since
 * setAdZoomScale and the child views read them. close tears down whichever child views were
 * created.
 */
package com.zz.sdk.core.splash;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.zz.sdk.core.BaseMainView;
import com.zz.sdk.core.banner.BannerManager;
import com.zz.sdk.core.common.dsp.huzhong.BaseHuZhongManager;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.ImageUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

public class SplashMainView extends BaseMainView {

	private SplashImageView mInterstitialImageView;
	private SplashImageAndTextView mInterstitialImageAndTextView;
	private SplashHtmlView mInterstitialHtmlView;

	public SplashMainView() {
		super(Gravity.CENTER);
	}

	/**
	 * The container given here is cleared on each update and handed to show.
	 */
	public SplashMainView(RelativeLayout activityInertView) {
		super(Gravity.CENTER);
		this.activityInertView = activityInertView;
	}

	@Override
	protected void updateView() {
		if (mZZAdEntity != null) {
			if (mItemLayout != null) {
				// Clearing both layouts first keeps a previous ad's views from stacking under the
				// new one.
				mItemLayout.removeAllViews();
			}

			if (activityInertView != null) {
				activityInertView.removeAllViews();
			}

			if (mZZAdEntity.isShowSplashImage()) {
				mInterstitialImageView = new SplashImageView(this);
				mItemLayout.addView(mInterstitialImageView);
				// The image is loaded off the main thread; if loading fails, nothing is shown and
				// only a log line is written.
				ThreadExecutorProxy.execute(new Runnable() {

					@Override
					public void run() {
						if (mZZAdEntity != null) {
							final String filePath = ImageUtils.getAdImagePath(
									getContext(), mZZAdEntity.getImgUrl());
							final Bitmap bitmap = ImageUtils.loadImage(
									getContext(), mZZAdEntity.getImgUrl(),
									filePath);

							if (bitmap != null) {
								ThreadExecutorProxy
										.runOnMainThread(new Runnable() {

											@Override
											public void run() {

												int actWidth = bitmap.getWidth();
												int actHeight = bitmap
														.getHeight();
												if (actWidth > 0
														&& actHeight > 0) {
													int[] screenSizeArray = DeviceUtils
															.getScreenSize(getContext());
													// The smaller screen side becomes the target width
													// and the larger side becomes the height cap, so the
													// result does not depend on orientation.
													final int minWidth = (screenSizeArray.length > 1) ? Math
															.min(screenSizeArray[0],
																	screenSizeArray[1])
															: 0;
													final int maxWidth = (screenSizeArray.length > 1) ? Math
															.max(screenSizeArray[0],
																	screenSizeArray[1])
															: 0;
													if (minWidth > 0
															&& maxWidth > 0) {
														// On a 1080x1920 screen, a 1080x2400 bitmap gives
														// width 1080 and height 2400. That exceeds 1920, so
														// width is scaled by 1920/2400 to about 864 and
														// height is capped at 1920.
														mWidth = minWidth;
														mHeight = (int) ((double) mWidth
																/ (double) actWidth * actHeight);
														if (actWidth > minWidth) {
															mHeight = StringUtils
																	.floatToInt(
																			mHeight
																					* ((float) minWidth / (float) mWidth),
																			mHeight);
															mWidth = minWidth;
														}
														if (mHeight > maxWidth) {
															mWidth = StringUtils
																	.floatToInt(
																			mWidth
																					* ((float) maxWidth / (float) mHeight),
																			mWidth);
															mHeight = maxWidth;
														}
													} else {
														// If the screen size cannot be read, this falls back
														// to full-screen sizing from the bitmap's own
														// dimensions.
														initAdLayouSizeForFullScreen(
																actWidth,
																actHeight);
													}

													LogUtils.i(
															"DSP_INTERSTITIAL",
															"<广告展示>展示开屏广告区域期望大小["
																	+ actWidth
																	+ "x"
																	+ actHeight
																	+ "], 真实大小["
																	+ mWidth
																	+ "x"
																	+ mHeight
																	+ "]");

												} else {
													initAdLayouSizeForFullScreen(
															actWidth, actHeight);
												}

												// 重新计算广告展示区域与目标区域尺寸伸缩比
												mZZAdEntity.setAdZoomScale(
														actWidth, actHeight,
														mWidth, mHeight);

												// The view was created before the load started, so
												// here it is only filled in and shown once sizing is
												// done.
												if (mInterstitialImageView != null) {
													mInterstitialImageView
															.updateView(
																	filePath,
																	mZZAdEntity);
												}

												show(activityInertView);
											}
										});
							} else {
								LogUtils.u(
										"DSP",
										"<广告展示>展示插屏纯图广告失败, 加载图片["
												+ mZZAdEntity.getImgUrl()
												+ "]失败!");
							}
						} else {
							LogUtils.u(
									"DSP",
									"<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
						}

					}
				});
			} else if (mZZAdEntity.isShowSplashImageAndText()) {
				if (mItemLayout != null) {
					// Unlike the pure-image path, the child view is created only after the icon
					// loads, because the bitmap's size decides which view to use.
					ThreadExecutorProxy.execute(new Runnable() {

						@Override
						public void run() {
							if (mZZAdEntity != null) {
								final String filePath = ImageUtils
										.getAdImagePath(getContext(),
												mZZAdEntity.getIconUrl());
								final Bitmap bitmap = ImageUtils.loadImage(
										getContext(), mZZAdEntity.getIconUrl(),
										filePath);

								if (bitmap != null) {
									ThreadExecutorProxy
											.runOnMainThread(new Runnable() {

												@Override
												public void run() {
													if (mZZAdEntity != null
															&& mItemLayout != null) {
														int width = (bitmap != null) ? bitmap
																.getWidth()
																: -1;
														int height = (bitmap != null) ? bitmap
																.getHeight()
																: -1;
														boolean isHuZhongDsp = BaseHuZhongManager
																.isCurrentDsp(mZZAdEntity
																		.getDspId());
														// For the HuZhong DSP, a 300x150 icon counts as big
														// (not square and wider than 100) while an 80x40
														// icon does not. For other DSPs, 200x200 is small
														// and 300x300 is big (both sides over 240).
														boolean isBigImageAd = isHuZhongDsp ? ((width != height && width > 100) ? true
																: false)
																: ((width > 240 && height > 240) ? true
																		: false);
														// 该DSP的小图广告改为横幅展示
														if (isHuZhongDsp && !isBigImageAd) {
															// Small HuZhong icons are re-typed as view type 2
															// and handed to BannerManager, and the early return
															// skips show, so no splash appears.
															mZZAdEntity.setViewType(2);
															BannerManager.getInstance()
																	.showBanner(mZZAdEntity);
															return;
														}
														if (isBigImageAd) {
															if (mZZAdEntity
																	.getViewType() == 62) {
																// Big icons are displayed with the pure-image
																// layout, using the icon file as the full-screen
																// picture.
																initAdLayouSizeForFullScreen(
																		width,
																		height);

																// 重新计算广告展示区域与目标区域尺寸伸缩比
																mZZAdEntity
																		.setAdZoomScale(
																				width,
																				height,
																				mWidth,
																				mHeight);

																mInterstitialImageView = new SplashImageView(
																		SplashMainView.this);
																mItemLayout
																		.addView(mInterstitialImageView);
																mInterstitialImageView
																		.updateView(
																				filePath,
																				mZZAdEntity);

															} else {

																initAdLayouSizeForFullScreen(
																		width,
																		height);

																// 重新计算广告展示区域与目标区域尺寸伸缩比
																mZZAdEntity
																		.setAdZoomScale(
																				width,
																				height,
																				mWidth,
																				mHeight);

																mInterstitialImageView = new SplashImageView(
																		SplashMainView.this);
																mItemLayout
																		.addView(mInterstitialImageView);

																mInterstitialImageView
																		.updateView(
																				filePath,
																				mZZAdEntity);
															}
														} else {

															// Zero sizes select the 330x280 default, so on a
															// 1080x1920 screen the area becomes 1080x916.
															initAdLayouSizeForFullScreen(
																	0, 0);
															mInterstitialImageAndTextView = new SplashImageAndTextView(
																	SplashMainView.this);
															mItemLayout
																	.addView(mInterstitialImageAndTextView);

															mInterstitialImageAndTextView
																	.updateView(
																			bitmap,
																			mZZAdEntity);
														}

														show(activityInertView);
													} else {
														LogUtils.u(
																"DSP",
																"<广告展示>展示插屏图文广告失败, "
																		+ ((mZZAdEntity == null) ? "ZZAdEntity"
																				: "ItemLayout")
																		+ "为空!");
													}
												}
											});
								} else {
									LogUtils.u(
											"DSP",
											"<广告展示>展示插屏图文广告失败, 加载图片["
													+ mZZAdEntity.getImgUrl()
													+ "]失败!");
								}
							} else {
								LogUtils.u(
										"DSP",
										"<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
							}

						}
					});
				}
			} else if (mZZAdEntity.isShowSplashHtml()) {

				// HTML ads take their area from the entity's declared width and height.
				initAdLayouSizeForFullScreen(mZZAdEntity.getWidth(),
						mZZAdEntity.getHeight());

				mInterstitialHtmlView = new SplashHtmlView(this);
				mInterstitialHtmlView.updateView(mZZAdEntity);

				if (mItemLayout != null) {
					mItemLayout.addView(mInterstitialHtmlView);
					show(activityInertView);
				} else {
					LogUtils.u("DSP",
							"<广告展示>展示开屏Html广告失败, mItemLayout为空!");
				}
			} else {
				LogUtils.u("DSP", "<广告展示>显示开屏广告View失败, 不支持的广告样式["
						+ mZZAdEntity.getViewType() + "], 广告信息::->"
						+ mZZAdEntity.toString());
			}
		}
	}

	/**
	 * Sizes a windowed ad area. Width is 90% of the smaller screen side and height follows the
	 * ad's aspect ratio. Height is then capped at 80% of screenSizeArray[1], with width rescaled
	 * to match. For example, a 600x400 ad on a 1080x1920 screen gives width 972 and height 648,
	 * which is under the 1536 cap. A non-positive size falls back to 330x220. Results land in
	 * mWidth and mHeight, and integer division truncates.
	 */
	public void initAdLayouSize(int actWidth, int actHeight) {
		if (actWidth <= 0 || actHeight <= 0) {
			actWidth = 330;
			actHeight = 220;
		}

		int[] screenSizeArray = DeviceUtils.getScreenSize(getContext());
		mWidth = (int) (0.9 * Math.min(screenSizeArray[0], screenSizeArray[1]));
		mHeight = mWidth * actHeight / actWidth;

		if (mHeight > 0.8 * screenSizeArray[1]) {
			mHeight = (int) (0.8 * screenSizeArray[1]);
			mWidth = mHeight * actWidth / actHeight;
		}

		LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示开屏广告区域期望大小["
				+ actWidth + "x" + actHeight + "], 真实大小[" + mWidth + "x"
				+ mHeight + "]");
	}

	/**
	 * Full-screen variant of the same calculation: width is the whole smaller screen side, height
	 * is capped at screenSizeArray[1], and the default is 330x280. For example, a 720x1600 ad on a
	 * 1080x1920 screen gives 1080x2400; the height is capped to 1920 and the width recomputed as
	 * 1920*720/1600 = 864.
	 */
	public void initAdLayouSizeForFullScreen(int actWidth, int actHeight) {
		if (actWidth <= 0 || actHeight <= 0) {
			actWidth = 330;
			actHeight = 280;
		}

		int[] screenSizeArray = DeviceUtils.getScreenSize(getContext());
		mWidth = Math.min(screenSizeArray[0], screenSizeArray[1]);
		mHeight = mWidth * actHeight / actWidth;

		if (mHeight > screenSizeArray[1]) {
			mHeight = screenSizeArray[1];
			mWidth = mHeight * actWidth / actHeight;
		}

		LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示开屏[全屏]广告区域期望大小["
				+ actWidth + "x" + actHeight + "], 真实大小[" + mWidth + "x"
				+ mHeight + "]");
	}

	@Override
	public void close() {
		// The base close runs first; each child view is then torn down and its field nulled so a
		// repeated close skips it.
		super.close();

		if (mInterstitialImageView != null) {
			mInterstitialImageView.onDestory();
			mInterstitialImageView = null;
		}

		if (mInterstitialImageAndTextView != null) {
			mInterstitialImageAndTextView.onDestory();
			mInterstitialImageAndTextView = null;
		}

		if (mInterstitialHtmlView != null) {
			mInterstitialHtmlView.onDestory();
			mInterstitialHtmlView = null;
		}
	}

}
