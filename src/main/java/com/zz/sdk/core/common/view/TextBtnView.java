/*
 * TextView used as a text button that changes its background color on press. setBackgroundColor
 * records the normal color, and drawableStateChanged reapplies either that color or the hint
 * color.
 */
package com.zz.sdk.core.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zz.sdk.framework.utils.DrawUtils;

/**
 * 文字操作按钮, 按下时切换为提示背景色.
 * 默认布局: 靠父布局右下角, 宽度为设计稿150.
 */
public class TextBtnView extends TextView {

    /** 正常背景色. */
    private int mBgColor;

    /** 按下时背景色. */
    private int mHintBgColor;

    public TextBtnView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DrawUtils.calculateWidth(context, 150), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
    }

    @Override
    public void setBackgroundColor(int color) {
        mBgColor = color;
        super.setBackgroundColor(color);
    }

    /**
     * 设置按下时的背景色.
     */
    public void setHintBackgroundColor(int color) {
        mHintBgColor = color;
    }

    /**
     * 按广告区域高度更新按钮高度: 占下半部分, 不遮挡右上角的关闭按钮.
     * @param viewHeight 广告区域高度.
     */
    public void updateHeight(int viewHeight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (viewHeight > 0 && layoutParams != null) {
            // Takes half the ad area's height, e.g. 400 gives 200. A zero or negative height, or
            // missing layout params, leaves the size unchanged.
            layoutParams.height = viewHeight / 2;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Calling super rather than the override keeps mBgColor as the normal color. The hint
        // color is 0, which is transparent, until it is set.
        super.setBackgroundColor(isPressed() ? mHintBgColor : mBgColor);
    }
}
