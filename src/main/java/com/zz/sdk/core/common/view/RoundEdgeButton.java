/*
 * TextView that paints its own rounded background in onDraw before the text. Each setter stores
 * its value and invalidates, and drawableStateChanged invalidates too, so pressing and releasing
 * repaint with the pressed or normal fill.
 */
package com.zz.sdk.core.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * 圆角按钮: 自绘圆角(或两端半圆)填充背景, 按下时使用提示填充色.
 */
public class RoundEdgeButton extends TextView {

    /** 是否两端半圆样式. */
    private boolean mIsOvalStyle;

    /** 填充色. */
    private int mFillColor;

    /** 按下时填充色. */
    private int mHintFillColor;

    private Paint mPaint;

    private RectF mRectF;

    public RoundEdgeButton(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mRectF = new RectF();
    }

    public void setOvalStyle(boolean isOvalStyle) {
        mIsOvalStyle = isOvalStyle;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
        invalidate();
    }

    public void setHintFillColor(int hintFillColor) {
        mHintFillColor = hintFillColor;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After onDestory nulls the paint, the background is no longer drawn; only the text is.
        if (mPaint != null) {
            mRectF.set(0, 0, getWidth(), getHeight());
            // 半圆样式圆角为高度一半, 否则为设计稿10
            float radius = mIsOvalStyle ? getHeight() / 2f : DrawUtils.calculateWidth(getContext(), 10);
            mPaint.setColor(isPressed() ? mHintFillColor : mFillColor);
            canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        }
        // super.onDraw runs last so the text is drawn on top of the fill.
        super.onDraw(canvas);
    }

    /**
     * 释放资源.
     */
    public void onDestory() {
        ViewUtils.recycle(this);
        mPaint = null;
    }
}
