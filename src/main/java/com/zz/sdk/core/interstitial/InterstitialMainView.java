/*
 * Chooses and shows the interstitial layout for the current ad entity. updateView clears the item
 * layout and the optional host container, then branches on the entity. Plain-image and
 * image-and-text ads load a bitmap on a background thread, then switch back to the main thread to
 * size the area, build the matching child view and call show. HTML ads are sized from the entity
 * and shown directly. The initAdLayouSize helpers write the shared mWidth and mHeight, which
 * setAdZoomScale and the child views read afterwards, so sizing always precedes building a child.
 * close tears down whichever child views were created.
 */
package com.zz.sdk.core.interstitial;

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

/**
 * 展示插屏广告View
 */
public class InterstitialMainView extends BaseMainView {
    /**
     * Child views are created only in their updateView branch, so any of them may be null when
     * close runs.
     */
    private InterstitialImageAndTextView mInterstitialImageAndTextView;
    private InterstitialImageView mInterstitialImageView;
    private InterstitialHtmlView mInterstitialHtmlView;

    private SplashImageView mSplashImageView;

    public InterstitialMainView() {
        super(Gravity.CENTER);
    }

    public InterstitialMainView(RelativeLayout activityInertView) {
        super(Gravity.CENTER);
        // Stores the host container that show receives; the no-argument constructor leaves it
        // unset.
        this.activityInertView = activityInertView;
    }

    @Override
    protected void updateView() {
        if (null != mZZAdEntity && null != mItemLayout) {
            // Old children are removed first so that repeated calls do not stack ads on top of
            // each other.
            mItemLayout.removeAllViews();

            if (activityInertView != null) {
                activityInertView.removeAllViews();
            }

            // 显示纯图广告
            if (mZZAdEntity.isShowInterstitialImage()) {
                // The bitmap is loaded off the main thread; all view work waits for the
                // runOnMainThread callback.
                ThreadExecutorProxy.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The entity is checked again inside each task because the field may have
                        // changed or been cleared before the task runs.
                        if (null != mZZAdEntity) {
                            // 图片本地路径
                            final String imageFilePath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getImgUrl());
                            final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getImgUrl(), imageFilePath);
                            // When the image fails to load, this branch shows nothing and logs
                            // nothing.
                            if (null != bitmap) {
                                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != mZZAdEntity && null != mItemLayout) {
                                            int imgWidth = bitmap.getWidth();
                                            int imgHeight = bitmap.getHeight();
                                            // 全屏样式展示
                                            if (mZZAdEntity.getViewType() == 61) {
                                                // Sizing must come first, because setAdZoomScale and
                                                // the new child view read the freshly computed
                                                // mWidth and mHeight.
                                                initAdLayouSizeForFullScreen(imgWidth, imgHeight);
                                                mZZAdEntity.setAdZoomScale(imgWidth, imgHeight, mWidth, mHeight);
                                                mSplashImageView = new SplashImageView(InterstitialMainView.this);
                                                mItemLayout.addView(mSplashImageView);
                                                mSplashImageView.updateView(imageFilePath, mZZAdEntity);
                                                InterstitialMainView.this.show(InterstitialMainView.this.activityInertView);
                                            } else {
                                                initAdLayouSize(imgWidth, imgHeight);
                                                mZZAdEntity.setAdZoomScale(imgWidth, imgHeight, mWidth, mHeight);
                                                mInterstitialImageView = new InterstitialImageView(InterstitialMainView.this);
                                                mItemLayout.addView(mInterstitialImageView);
                                                mInterstitialImageView.updateView(imageFilePath, mZZAdEntity);
                                                InterstitialMainView.this.show(InterstitialMainView.this.activityInertView);
                                            }
                                        } else {
                                            LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, " + (null == mZZAdEntity ? "ZZAdEntity" : "ItemLayout") + "为空!");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else if (mZZAdEntity.isShowInterstitialImageAndText()) {// 显示图文广告
                if (null != mItemLayout) {
                    ThreadExecutorProxy.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mZZAdEntity) {
                                // Image-and-text ads load and measure the icon URL rather than the
                                // main image URL.
                                final String iconFilePath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getIconUrl());
                                final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getIconUrl(), iconFilePath);
                                if (null == bitmap) {
                                    LogUtils.u("DSP", "<广告展示>展示插屏图文广告失败, 加载图片[" + mZZAdEntity.getImgUrl() + "]失败!");
                                } else {
                                    ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != mZZAdEntity && null != mItemLayout) {
                                                int imgWidth = bitmap != null ? bitmap.getWidth() : -1;
                                                int imgHeight = bitmap != null ? bitmap.getHeight() : -1;
                                                boolean isShowBigImage = false;
                                                // 目前只有互众满足
                                                if (BaseHuZhongManager.isCurrentDsp(mZZAdEntity.getDspId())) {
                                                    // 不为方图且宽度大于100时判断为大图样式
                                                    if (imgWidth != imgHeight && imgWidth > 100) {
                                                        // For the DSP id that isCurrentDsp accepts, a
                                                        // non-square image wider than 100 counts as big
                                                        // (640x320 does); a square image never does,
                                                        // whatever its size (300x300 does not).
                                                        isShowBigImage = true;
                                                    }
                                                    // 如果判断为小图则展示Banner
                                                    if (!isShowBigImage) {
                                                        // Small images are rerouted: the view type is set to
                                                        // 2, the entity is handed to BannerManager, and the
                                                        // method returns before show, so no interstitial
                                                        // appears.
                                                        mZZAdEntity.setViewType(2);
                                                        BannerManager.getInstance().showBanner(mZZAdEntity);
                                                        return;
                                                    }
                                                } else {
                                                    // For other DSPs both sides must exceed 240: 300x250
                                                    // is big, 300x200 is not.
                                                    isShowBigImage = imgWidth > 240 && imgHeight > 240;
                                                }

                                                // 判断为大图广告，显示为大图样式
                                                if (isShowBigImage) {
                                                    // View type 62 puts a big image-and-text ad in the
                                                    // full-screen splash layout.
                                                    if (mZZAdEntity.getViewType() == 62) {
                                                        initAdLayouSizeForFullScreen(imgWidth, imgHeight);
                                                        mZZAdEntity.setAdZoomScale(imgWidth, imgHeight, mWidth, mHeight);
                                                        mSplashImageView = new SplashImageView(InterstitialMainView.this);
                                                        mItemLayout.addView(mSplashImageView);
                                                        mSplashImageView.updateView(iconFilePath, mZZAdEntity);
                                                    } else {
                                                        initAdLayouSize(imgWidth, imgHeight);
                                                        mZZAdEntity.setAdZoomScale(imgWidth, imgHeight, mWidth, mHeight);
                                                        mInterstitialImageView = new InterstitialImageView(InterstitialMainView.this);
                                                        mItemLayout.addView(mInterstitialImageView);
                                                        mInterstitialImageView.updateView(iconFilePath, mZZAdEntity);
                                                    }
                                                } else {// 展示图文小图广告
                                                    // Passing 0x0 makes initAdLayouSize fall back to its
                                                    // 330x220 default ratio.
                                                    initAdLayouSize(0, 0);
                                                    mInterstitialImageAndTextView = new InterstitialImageAndTextView(InterstitialMainView.this);
                                                    mItemLayout.addView(mInterstitialImageAndTextView);
                                                    if (null != mInterstitialImageAndTextView) {
                                                        mInterstitialImageAndTextView.updateView(bitmap, mZZAdEntity);
                                                    }
                                                }
                                                InterstitialMainView.this.show(InterstitialMainView.this.activityInertView);
                                            } else {
                                                LogUtils.u("DSP", "<广告展示>展示插屏图文广告失败, " + (null == mZZAdEntity ? "ZZAdEntity" : "ItemLayout") + "为空!");
                                            }
                                        }
                                    });
                                }
                            } else {
                                LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                            }
                        }
                    });
                }
            } else if (mZZAdEntity.isShowInterstitialHtml()) {// 展示插屏HTML广告
                // HTML ads are sized from the entity's own width and height and built directly on
                // the calling thread, with no image load.
                initAdLayouSize(mZZAdEntity.getWidth(), mZZAdEntity.getHeight());
                mInterstitialHtmlView = new InterstitialHtmlView(InterstitialMainView.this);
                // The view is filled before it is added, and it is attached only when mItemLayout
                // exists.
                mInterstitialHtmlView.updateView(mZZAdEntity);
                if (null != mItemLayout) {
                    mItemLayout.addView(mInterstitialHtmlView);
                    InterstitialMainView.this.show(activityInertView);
                } else {
                    LogUtils.u("DSP", "<广告展示>展示插屏Html广告失败, mItemLayout为空!");
                }
            } else {
                LogUtils.u("DSP", "<广告展示>显示插屏广告View失败, 不支持的广告样式[" + mZZAdEntity.getViewType() + "], 广告信息::->" + mZZAdEntity.toString());
            }
        } else {
            LogUtils.u("DSP", "<广告展示>展示插屏广告失败, " + (null == mZZAdEntity ? "ZZAdEntity" : "ItemLayout") + "为空!");
        }
    }

    /**
     * 根据资源大小，动态计算广告区域大小
     */
    public void initAdLayouSize(int resourceWidth, int resourceHeigth) {
        // Non-positive sizes fall back to a 330x220 ratio.
        if (resourceWidth <= 0 || resourceHeigth <= 0) {
            resourceWidth = 330;
            resourceHeigth = 220;
        }
        int[] resolution = DeviceUtils.getScreenSize(getContext());
        // Width is 90% of the shorter screen side, and height keeps the resource ratio. If the
        // height exceeds 80% of resolution[1], it is capped and the width re-derived. On a
        // 1080x1920 screen a 600x400 image gives 972x648, while 400x1200 gives a height of 2916,
        // which is capped to 1536 with a width of 512.
        mWidth = (int) (Math.min(resolution[0], resolution[1]) * 0.9);
        mHeight = mWidth * resourceHeigth / resourceWidth;
        if (mHeight > resolution[1] * 0.8) {
            mHeight = (int) (resolution[1] * 0.8);
            mWidth = mHeight * resourceWidth / resourceHeigth;
        }
        LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏广告区域期望大小[" + resourceWidth + "x" +
                resourceHeigth + "], 真实大小[" + mWidth + "x" + mHeight + "]");
    }

    /**
     * 根据资源大小，动态计算全屏广告区域大小
     */
    public void initAdLayouSizeForFullScreen(int resourceWidth, int resourceHeigth) {
        // The fallback ratio here is 330x280.
        if (resourceWidth <= 0 || resourceHeigth <= 0) {
            resourceWidth = 330;
            resourceHeigth = 280;
        }
        int[] resolution = DeviceUtils.getScreenSize(getContext());
        // Full screen uses the whole shorter side and caps the height at resolution[1] with no
        // margin. On a 1080x1920 screen a 540x1920 image would be 1080x3840, which is capped to
        // 540x1920.
        mWidth = Math.min(resolution[0], resolution[1]);
        mHeight = mWidth * resourceHeigth / resourceWidth;
        if (mHeight > resolution[1]) {
            mHeight = resolution[1];
            mWidth = mHeight * resourceWidth / resourceHeigth;
        }
        LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏[全屏]广告区域期望大小[" + resourceWidth + "x" +
                resourceHeigth + "], 真实大小[" + mWidth + "x" + mHeight + "]");
    }

    /**
     * 根据资源大小，动态计算广告区域大小
     * 按广告真实大小展示，超出屏幕时等比缩小
     */
    public void initAdLayouSizeForReal(int resourceWidth, int resourceHeigth) {
        // Non-positive sizes, a missing entity, or a DSP other than the one isCurrentDsp accepts
        // all use initAdLayouSize's scaled sizing instead.
        if (resourceWidth <= 0 || resourceHeigth <= 0 || null == mZZAdEntity || !BaseHuZhongManager.isCurrentDsp(mZZAdEntity.getDspId())) {
            this.initAdLayouSize(resourceWidth, resourceHeigth);
            return;
        }
        int[] resolution = DeviceUtils.getScreenSize(getContext());
        int min = 0, max = 0;
        // If getScreenSize returns fewer than two entries, min and max stay 0 and the fallback
        // sizing is used.
        if (resolution.length > 1) {
            min = Math.min(resolution[0], resolution[1]);
        }
        if (resolution.length > 1) {
            max = Math.max(resolution[0], resolution[1]);
        }
        if (min <= 0 || max <= 0) {
            initAdLayouSize(resourceWidth, resourceHeigth);
        } else {
            mWidth = resourceWidth;
            mHeight = resourceHeigth;
            // The ad keeps its natural size unless it overflows. Width is capped to the shorter
            // side first, then height to the longer side, and each cap rescales the other
            // dimension. For example, 1200x600 on a 1080x1920 screen becomes 1080x540.
            if (mWidth > min) {
                mHeight = StringUtils.floatToInt(mHeight * ((float) min / mWidth), mHeight);
                mWidth = min;
            }
            if (mHeight > max) {
                mWidth = StringUtils.floatToInt(mWidth * ((float) max / mHeight), mWidth);
                mHeight = max;
            }
            LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏[广告真实大小]广告区域期望大小[" + resourceWidth + "x" +
                    resourceHeigth + "], 真实大小[" + mWidth + "x" + mHeight + "]");
        }
    }

    /**
     * 插屏广告被关闭
     */
    @Override
    public void close() {
        // After the base close, each child view that was created is told to release its resources.
        super.close();
        if (null != mInterstitialImageView) {
            mInterstitialImageView.onDestory();
        }
        if (null != mInterstitialImageAndTextView) {
            mInterstitialImageAndTextView.onDestory();
        }
        if (null != mInterstitialHtmlView) {
            mInterstitialHtmlView.onDestory();
        }
    }
}
