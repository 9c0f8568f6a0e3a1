/*
 * Chooses and builds one of four banner layouts for the current ad entity and shows it at the
 * bottom centre. updateView clears the previous content, then picks image, image-and-text, text or
 * HTML from the entity's flags. The two bitmap styles load their image in an executor task and
 * post view building back to the main thread. updateViewSize sets mWidth and mHeight from the
 * material's aspect ratio, and the image paths pass those values to setAdZoomScale. close destroys
 * whichever child views were created.
 */
package com.zz.sdk.core.banner;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.zz.sdk.core.BaseMainView;
import com.zz.sdk.core.common.dsp.huzhong.HuZhongGDTManager;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.ImageUtils;
import com.zz.sdk.framework.utils.LogUtils;

/**
 * 全屏Banner广告展示<br>
 */
public class BannerMainView extends BaseMainView {

    /**
     * Each updateView branch assigns one of these, and fields from earlier calls are not cleared.
     * close calls onDestory on every one that is non-null.
     */
    private BannerImageView mBannerImageView;						// Banner图片
    private BannerImageAndTextView mBannerImageAndTextView;    // Banner图文
    private BannerTextView mBannerTextView;						// Banner文字广告
    private BannerHtmlView mBannerHtmlView;						// Banner横幅H5广告

    public BannerMainView() {
        super(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The given layout becomes activityInertView, which updateView empties and passes to show.
     */
    public BannerMainView(RelativeLayout layout) {
        super(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.activityInertView = layout;
    }

    @Override
    protected void updateView() {
        if (this.mZZAdEntity != null) {
            if (this.mItemLayout != null) {
                // Both containers are emptied before any branch runs, so a repeated call replaces
                // the old banner instead of stacking a second one.
                this.mItemLayout.removeAllViews();
            }
            if (this.activityInertView != null) {
                this.activityInertView.removeAllViews();
            }

            // Branches are tested in this order and the first matching flag wins. An entity
            // matching none of them is only logged.
            if (this.mZZAdEntity.isShowBannerImage()) {
                ThreadExecutorProxy.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The field is read again inside the task, so the null check and URL
                        // lookups use whatever entity is current when the task runs.
                        if (BannerMainView.this.mZZAdEntity != null) {
                            final String imagePath = ImageUtils.getAdImagePath(getContext(), BannerMainView.this.mZZAdEntity.getImgUrl());
                            // getAdImagePath gives a local file for the URL and loadImage returns
                            // the bitmap. BannerImageView later displays the path, while the
                            // bitmap is used here only for its size.
                            final Bitmap bitmap = ImageUtils.loadImage(getContext(), BannerMainView.this.mZZAdEntity.getImgUrl(), imagePath);
                            if (bitmap != null) {
                                // Only the loading runs in the executor task. View creation,
                                // sizing and show are posted to the main thread.
                                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final int imgWidth = bitmap.getWidth();
                                        final int imgHeight = bitmap.getHeight();
                                        BannerMainView.this.mBannerImageView = new BannerImageView(BannerMainView.this);
                                        BannerMainView.this.mItemLayout.addView(BannerMainView.this.mBannerImageView);
                                        // Sizing must come before setAdZoomScale, which reads the
                                        // freshly computed mWidth and mHeight.
                                        updateViewSize(imgWidth, imgHeight);
										BannerMainView.this.mZZAdEntity.setAdZoomScale(imgWidth, imgHeight, mWidth, mHeight);
										BannerMainView.this.mBannerImageView.updateView(imagePath, BannerMainView.this.mZZAdEntity);
                                        show(BannerMainView.this.activityInertView);
                                        LogUtils.e("DSP", "Banner 图片回收");
                                    }
                                });
                            } else {
                                LogUtils.u("DSP", "<广告展示>展示横幅纯图广告失败, 加载图片[" + BannerMainView.this.mZZAdEntity.getImgUrl() + "]失败!");
                            }
                        } else {
                            LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                        }
                    }
                });
            } else if (this.mZZAdEntity.isShowBannerImageAndText()) {
                ThreadExecutorProxy.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (BannerMainView.this.mZZAdEntity != null) {
                            final String imagePath = ImageUtils.getAdImagePath(getContext(), BannerMainView.this.mZZAdEntity.getIconUrl());
                            final Bitmap bitmap = ImageUtils.loadImage(getContext(), BannerMainView.this.mZZAdEntity.getIconUrl(), imagePath);
                            // A null icon bitmap ends the task here with nothing shown and nothing
                            // logged.
                            if (bitmap != null) {
                                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final int imgWidth = bitmap.getWidth();
                                        final int imgHeight = bitmap.getHeight();
                                        boolean needImageShow = false;
                                        // A wide enough icon is shown as a full image banner
                                        // instead of icon plus text. For the HuZhong DSP on a
                                        // banner ad, the icon must be non-square and wider than
                                        // 100 px: 150x80 qualifies, while 150x150 does not. Every
                                        // other case needs a width above 240, so 300x300 becomes
                                        // an image banner and 200x200 stays image-and-text.
                                        if (BannerMainView.this.mZZAdEntity.isBannerAd()) {
                                            if (HuZhongGDTManager.isCurrentDsp(BannerMainView.this.mZZAdEntity.getDspId())) {
                                                if (imgWidth != imgHeight && imgWidth > 100) {
                                                    needImageShow = true;
                                                }
                                            } else {
                                                if (imgWidth > 240) {
                                                    needImageShow = true;
                                                }
                                            }
                                        } else {
                                            if (imgWidth > 240) {
                                                needImageShow = true;
                                            }
                                        }
                                        if (needImageShow) {
                                            updateViewSize(imgWidth, imgHeight);
                                            BannerMainView.this.mZZAdEntity.setAdZoomScale(imgWidth, imgHeight, mWidth, mHeight);
                                            BannerMainView.this.mBannerImageView = new BannerImageView(BannerMainView.this);
                                            BannerMainView.this.mItemLayout.addView(BannerMainView.this.mBannerImageView);
                                            BannerMainView.this.mBannerImageView.updateView(imagePath, BannerMainView.this.mZZAdEntity);
                                            LogUtils.e("DSP", "Banner 图片回收");
                                        } else {
                                            // Passing 0x0 makes updateViewSize fall back to its
                                            // default 540x100 ratio.
                                            updateViewSize(0, 0);
                                            BannerMainView.this.mBannerImageAndTextView = new BannerImageAndTextView(BannerMainView.this);
                                            BannerMainView.this.mItemLayout.addView(BannerMainView.this.mBannerImageAndTextView);
                                            BannerMainView.this.mBannerImageAndTextView.updateView(bitmap, BannerMainView.this.mZZAdEntity);
                                        }
                                        show(BannerMainView.this.activityInertView);
                                    }
                                });
                            }
                        } else {
                            LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                        }
                    }
                });
            } else if (this.mZZAdEntity.isShowBannerText()) {
                // Text and HTML banners need no download, so they are built directly on the
                // calling thread. Text uses the default ratio, and HTML uses the entity's own
                // width and height.
                updateViewSize(0, 0);
                this.mBannerTextView = new BannerTextView(BannerMainView.this);
                this.mBannerTextView.updateView(BannerMainView.this.mZZAdEntity);
                this.mItemLayout.addView(this.mBannerTextView);
                show(this.activityInertView);
            } else if (this.mZZAdEntity.isShowBannerHtml()) {
                updateViewSize(this.mZZAdEntity.getWidth(), this.mZZAdEntity.getHeight());
                this.mBannerHtmlView = new BannerHtmlView(BannerMainView.this);
                this.mBannerHtmlView.updateView(BannerMainView.this.mZZAdEntity);
                if (this.mItemLayout != null) {
                    this.mItemLayout.addView(this.mBannerHtmlView);
                    show(this.activityInertView);
                }
            } else {
                LogUtils.u("DSP", "<广告展示>显示横幅广告View失败, 不支持的广告样式[" +
                        this.mZZAdEntity.getViewType() + "], 广告信息::->" + this.mZZAdEntity.toString());
            }
        }
    }

    /**
     * 根据素材宽/高比例，更新View大小<br>
     */
    private void updateViewSize(int width, int height) {
        // Width is the shorter screen side, and height follows the material's ratio with integer
        // division. Height is capped at 90% of screenSizeArray[1], and width is rescaled to keep
        // the ratio. Example on a 1080x1920 screen: the default 540x100 gives 1080x200. A 300x600
        // image first gives 1080x2160, which exceeds 1728, so it becomes 864x1728.
        int bannerWidth = width;
        int bannerHeight = height;
        // Any non-positive side falls back to 540x100, which also keeps the divisions below from
        // dividing by zero.
        if (bannerWidth <= 0 || bannerHeight <= 0) {
            bannerWidth = 540;
            bannerHeight = 100;
        }
        int[] screenSizeArray = DeviceUtils.getScreenSize(getContext());
        this.mWidth = Math.min(screenSizeArray[0], screenSizeArray[1]);
        this.mHeight = this.mWidth * bannerHeight / bannerWidth;
        if (this.mHeight > (double) screenSizeArray[1] * 0.9) {
            this.mHeight = (int) ((double) screenSizeArray[1] * 0.9);
            this.mWidth = this.mHeight * bannerWidth / bannerHeight;
        }
        this.mItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(this.mWidth, this.mHeight));
        LogUtils.i("DSP_BANNER", "<DSP展示>展示横幅广告区域期望大小[" + bannerWidth + "x" + bannerHeight + "], 真实大小[" + this.mWidth + "x" + this.mHeight + "]");
    }

    @Override
    public void close() {
        // super.close runs first. The child views are then destroyed, but their fields are not
        // nulled here.
        super.close();
        if (this.mBannerImageView != null) {
            this.mBannerImageView.onDestory();
        }
        if (this.mBannerImageAndTextView != null) {
            this.mBannerImageAndTextView.onDestory();
        }
        if (this.mBannerTextView != null) {
            this.mBannerTextView.onDestory();
        }
        if (this.mBannerHtmlView != null) {
            this.mBannerHtmlView.onDestory();
        }
    }

}
