/*
 * ImageView that clips its whole draw pass, background included, to a rounded rectangle. The
 * rectangle is rebuilt on every draw from the current size, with a radius of design size 16.
 */
package com.zz.sdk.core.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.zz.sdk.framework.utils.DrawUtils;

/**
 * 圆角图片View: 图片与背景都按圆角裁剪后绘制.
 */
public class RoundImageView extends ImageView {

    private final Path mClipPath = new Path();

    private final RectF mRectF = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        // 圆角半径为设计稿16
        float radius = DrawUtils.calculateWidth(getContext(), 16);
        mRectF.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRectF, radius, radius, Path.Direction.CW);
        // Saving and restoring around super.draw keeps the clip limited to this view's own
        // drawing.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
