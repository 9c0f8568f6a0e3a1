/*
 * Base layout for DSP ad banners: a light-grey RelativeLayout that builds its close button as soon
 * as it is constructed and wires it to the owning BannerMainView's close handler. Subclasses call
 * createActionBtn to build the action button, then updateActionBtnView with the ad to set its
 * label and height or to hide it. onDestory releases both buttons and drops the reference to the
 * main view.
 */
package com.zz.sdk.core.banner;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CloseView;
import com.zz.sdk.core.common.view.TextBtnView;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * Dsp广告的Banner基础布局View.
 */
public abstract class BaseBannerView extends RelativeLayout
{
    /** Banner View对象. */
    protected BannerMainView mBannerMainView;

    /** 关闭广告Button. */
    protected CloseView mCloseView;

    /** 操作按钮View. */
    protected TextBtnView mTextBtnView;

    /** 内容布局. */
    protected LinearLayout mContentLayout;

    /** View与屏幕的水平间距. */
    protected int mViewHorizontalPadding = 11;

    public BaseBannerView(BannerMainView bannerMainView)
    {
        super(bannerMainView.getContext());
        mBannerMainView = bannerMainView;
        // The 11 is a design width that DrawUtils.calculateWidth converts to pixels;
        // updateActionBtnView later uses the converted value as the right padding once the button
        // is hidden.
        mViewHorizontalPadding = DrawUtils.calculateWidth(getContext(), mViewHorizontalPadding);
        setBackgroundColor(Color.parseColor("#F0F0F0"));
        // This only creates and lays out the close button; it is not added as a child here, so a
        // subclass must add the returned view.
        createCloseBtn();
    }

    /**
     * 更新操作按钮View.
     * @param zzAdEntity         广告实体对象.
     */
    protected void updateActionBtnView(ZZAdEntity zzAdEntity)
    {
        if (mTextBtnView == null)
        {
            return;
        }
        // A null ad is treated like an ad that shows the button; its label is then empty, so the
        // text is left as it was.
        if (zzAdEntity == null || zzAdEntity.isShowOperationBtn())
        {
            String actionBtnText = zzAdEntity != null ?
                    zzAdEntity.getActionBtnText() : "";
            if (!TextUtils.isEmpty(actionBtnText))
            {
                mTextBtnView.setText(actionBtnText);
            }
            if(mBannerMainView != null)
            {
                // The button height follows the banner's current height, and getHeight is 0 until
                // the main view has been laid out.
                mTextBtnView.updateHeight(mBannerMainView.getHeight());
            }
        }
        else
        {
            mTextBtnView.setVisibility(View.GONE);
            // With the button gone, the right padding keeps the content from running into the
            // screen edge.
            if (mContentLayout != null)
            {
                mContentLayout.setPadding(
                        mContentLayout.getPaddingLeft(),
                        mContentLayout.getPaddingTop(),
                        mViewHorizontalPadding,
                        mContentLayout.getPaddingBottom()
                                );
            }
        }
    }

    /**
     * 创建关闭Button.
     * @return 关闭Button.
     */
    protected View createCloseBtn()
    {
        // Repeated calls return the same instance, so the constructor's call and any later
        // subclass call share one close button.
        if (mCloseView == null)
        {
            mCloseView = new CloseView(getContext());
            mBannerMainView.setClickCloseEvent(mCloseView);
            // The button is a 40-unit design square, pinned to the top-right corner with no
            // margins.
            int buttonWH = DrawUtils.calculateWidth(getContext(), 40);
            RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(buttonWH, buttonWH);
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            closeLayoutParams.setMargins(0, 0, 0, 0);
            mCloseView.setLayoutParams(closeLayoutParams);
        }

        return mCloseView;
    }

    /**
     * 创建打开按钮.
     * @param textColor 文字颜色.
     * @param bgColor 背景颜色.
     * @param hintBgColor 按钮按下后的背景颜色.
     */
    protected void createActionBtn(int textColor, int bgColor, int hintBgColor)
    {
        mTextBtnView = new TextBtnView(getContext());
        mBannerMainView.setClickAdEvent(mTextBtnView, this, true);
        mTextBtnView.setTextColor(textColor);
        DrawUtils.setTextSize(mTextBtnView, 32);
        // The label stays empty until updateActionBtnView supplies the ad's action text.
        mTextBtnView.setText("");
        mTextBtnView.setBackgroundColor(bgColor);
        mTextBtnView.setHintBackgroundColor(hintBgColor);
    }

    /**
     * 释放资源.
     */
    public void onDestory()
    {
        if(mCloseView != null)
        {
            mCloseView.destroyDrawingCache();
            ViewUtils.recycle(mCloseView);
            mCloseView = null;
        }

        // After this, updateActionBtnView returns at once because mTextBtnView is null.
        ViewUtils.recycle(mTextBtnView);
        mTextBtnView = null;
        mBannerMainView = null;
    }
}
