/*
 * Builds the plain-image interstitial: a RelativeLayout holding a CustomImageView, plus the
 * close-button layout when one exists, stacked above a LinearLayout with a centred action button.
 * InterstitialMainView constructs it after sizing the ad area, adds it to its item layout, then
 * calls updateView. updateView sets the button's text and visibility from the ad entity, then
 * sizes the image to the main view's current width and height before loading the file. On
 * configuration changes the image size, the button row's top padding and the button width are
 * recomputed from the main view, and onDestory releases the image view and clears the field.
 */
package com.zz.sdk.core.interstitial;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CustomImageView;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * 插屏纯图广告View
 */
public class InterstitialImageView extends BaseInterstitialView {
    /**
     * Created in initView and set to null by onDestory, so every later use checks it for null.
     */
    private CustomImageView mInterstitialImageView;

    public InterstitialImageView(InterstitialMainView interstitialMainView) {
        super(interstitialMainView);
        // Both values must be set before initView runs, because initView reads them for the button
        // row's padding and the button width.
        this.mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
        this.mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
        initView();
    }

    // 初始化显示View
    private void initView() {
        int mActionLayoutMarginTop;
        mAdMainLayout = new RelativeLayout(getContext());
        mAdMainLayout.setId(1002547);
        mInterstitialImageView = new CustomImageView(getContext());
        // The image and the main layout are registered with the main view for click handling
        // before they are added to the hierarchy.
        mInterstitialMainView.setClickAdEvent(mInterstitialImageView, mAdMainLayout, false);
        mAdMainLayout.addView(mInterstitialImageView);
        // Added after the image, so the close-button layout is drawn on top of it inside the
        // RelativeLayout.
        if (null != mCloseBtnLayout) {
            mAdMainLayout.addView(mCloseBtnLayout);
        }
        addView(mAdMainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mActionLayout = new LinearLayout(getContext());
        mActionLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        // Landscape halves the top padding: if the scaled padding is 64, landscape uses 32 and
        // portrait uses 64.
        if (DeviceUtils.isOrientationLandscape(getContext())) {
            mActionLayoutMarginTop = mActionLayoutTopPadding / 2;
        } else {
            mActionLayoutMarginTop = mActionLayoutTopPadding;
        }
        mActionLayout.setPadding(0, mActionLayoutMarginTop, 0, 0);
        mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // createActionBtn must run first, because the next lines set layout params on
        // mActionBtnView and add it to the row.
        createActionBtn(true, Color.parseColor("#FEF3B5"), Color.parseColor("#F15D35"),
                Color.parseColor("#E5542D"));
        mActionBtnView.setLayoutParams(new LinearLayout.LayoutParams(mActionBtnWidth,
                DrawUtils.calculateHeight(getContext(), 75)));
        mActionLayout.addView(mActionBtnView);
        addView(mActionLayout);
    }

    /**
     * 显示广告
     */
    public void updateView(String filePath, ZZAdEntity zzAdEntity) {
        // 更新按钮视图
        updateActionBtnView(zzAdEntity);
        // The label is set even when the text is empty, which replaces any text
        // updateActionBtnView just applied; a null entity leaves an empty label.
        String actionBtnText = "";
        if (null != zzAdEntity) {
            actionBtnText = zzAdEntity.getActionBtnText();
        }
        if (null != mActionBtnView) {
            mActionBtnView.setText(actionBtnText);
        }

        if (null != mInterstitialImageView) {
            if (mInterstitialMainView != null) {
                // Sizes the image to whatever the main view's getWidth and getHeight report at
                // this moment.
                mInterstitialImageView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
            }
            mInterstitialImageView.setImagePathForSD(filePath);
        }
    }

    @Override
    protected void updateActionBtnView(ZZAdEntity zzAdEntity) {
        if (null != mActionBtnView) {
            // The button row is hidden when the action type is 0 or image clicks are enabled.
            // Otherwise it is shown and only non-empty text is applied, so a null entity leaves
            // the row visible with its label unchanged.
            if (null != zzAdEntity && (zzAdEntity.getActionType() == 0 || zzAdEntity.isImgEnableClick())) {
                if (null != mActionLayout) {
                    mActionLayout.setVisibility(View.GONE);
                }
            } else {
                if (null != mActionLayout) {
                    mActionLayout.setVisibility(View.VISIBLE);
                }
                String actionBtnText = "";
                if (null != zzAdEntity) {
                    actionBtnText = zzAdEntity.getActionBtnText();
                }
                if (!TextUtils.isEmpty(actionBtnText) && null != mActionBtnView) {
                    mActionBtnView.setText(actionBtnText);
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        int mActionLayoutMarginTop;
        super.onConfigurationChanged(newConfig);
        if (null != mInterstitialImageView && null != mInterstitialMainView) {
            // The ad area is recomputed from the main view's current size first, so the image's
            // new layout params follow the updated dimensions.
            mInterstitialMainView.initAdLayouSize(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight());
            mInterstitialImageView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
            if (null != mActionLayout) {
                if (DeviceUtils.isOrientationLandscape(getContext())) {
                    mActionLayoutMarginTop = mActionLayoutTopPadding / 2;
                } else {
                    mActionLayoutMarginTop = mActionLayoutTopPadding;
                }
                mActionLayout.setPadding(0, mActionLayoutMarginTop, 0, 0);
            }

            if (0 < mActionBtnWidth) {
                if (null != mActionBtnView) {
                    if (null != mActionBtnView.getLayoutParams()) {
                        // The button is narrowed only when the main view's width is positive and
                        // smaller. For example, a button of 810 in a main view of 720 becomes 720,
                        // while a main view width of 0 keeps 810.
                        mActionBtnView.getLayoutParams().width = mInterstitialMainView.getWidth() > 0 && mActionBtnWidth > mInterstitialMainView.getWidth() ? mInterstitialMainView.getWidth() : mActionBtnWidth;
                    }
                }
            }
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
        if (null != mInterstitialImageView) {
            // The image is destroyed and recycled before the field is cleared, so later calls skip
            // it.
            mInterstitialImageView.onDestroy();
            ViewUtils.recycle(mInterstitialImageView);
            mInterstitialImageView = null;
        }
    }
}
