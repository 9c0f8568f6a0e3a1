/*
 * Draws a round close button for ads: a shadowed filled circle with a white X on it, orange while
 * pressed and translucent gray otherwise. onTouchEvent flips the shared pressed flag and requests
 * a redraw, and onDraw reads that flag on every pass. The Paint and the geometry are built lazily
 * on the first draw, once a size is known, and destroyDrawingCache drops the Paint and Path so
 * that the next draw rebuilds them.
 */
package com.zz.sdk.core.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zz.sdk.framework.utils.DrawUtils;

/**
 * 关闭按钮,用于关闭各种广告
 *
 */
public class CloseView extends TextView {
    /**是否处于按压状态*/
    private boolean mIsPressedState = false;
    private float mContentX, mContentY;
    /**
     * Radius is half the width minus the padding, so the view's height does not shape the circle.
     */
    private float mRadius;
    private Paint mPaint;
    private int mPadding = 2;

    private Path mPath;
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;

    public CloseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CloseView(Context context) {
        this(context, null);
    }

    public CloseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called from onDraw whenever mPaint is null, so sizes are read after layout. An explicit
     * positive layout width or height wins over the measured one, because MATCH_PARENT and
     * WRAP_CONTENT are negative constants.
     */
    private void initData() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        final ViewGroup.LayoutParams lp = getLayoutParams();

        final int width ;
        if (lp != null && lp.width > 0) {
            width = lp.width;
        } else {
            width = this.getMeasuredWidth();
        }

        final int height ;
        if (lp != null && lp.height > 0) {
            height = lp.height;
        } else {
            height = this.getMeasuredHeight();
        }

        //内容X坐标
        mContentX = width / 2f;
        //内容Y坐标
        mContentY = height / 2f;
        //内边距
        mPadding = DrawUtils.calculateWidth(getContext(), mPadding);
        //半径
        mRadius = mContentX - mPadding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Redraws only on the first DOWN or MOVE of a press and on the first UP or CANCEL
                // after it, not on every move event.
                if (!mIsPressedState) {
                    mIsPressedState = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsPressedState) {
                    mIsPressedState = false;
                    invalidate();
                }
                break;
            default:
                break;
        }

        // Passing the event on keeps TextView's click handling, so click listeners still fire.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPaint == null) {
            initData();
        }

        canvas.setDrawFilter(mPaintFlagsDrawFilter);

        //设置阴影
        mPaint.setShadowLayer(2.8f, 0, 0, mIsPressedState ? Color.parseColor("#FF9224") : Color.parseColor("#FFFFFF"));
        //画最底层的圆
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor(mIsPressedState ? "#FF9224" : "#703C3C3C"));
        mPaint.setStrokeWidth(mRadius);
        if (mPath == null) {
            mPath = new Path();
        }
        mPath.reset();
        mPath.addCircle(mContentX, mContentY, mRadius, Path.Direction.CCW);  //逆时针
        mPath.close();
        canvas.drawPath(mPath, mPaint); //绘制路径到画布上，实际做成的图形属性由画笔外观属性决定

        //画X
        mPath.reset();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3.6f);
        mPaint.setShadowLayer(5f, 0, 0, Color.WHITE);

        // Example: with width 40 and padding 4, the center is 20, the radius 16 and startPoint 12,
        // so each stroke spans 12 to 28, the middle half of the diameter. Both axes use mContentX,
        // so the X is centered at (mContentX, mContentX), which is the circle's center when the
        // view is square.
        float startPoint = mPadding + mRadius / 2f;
        canvas.drawLine(startPoint, startPoint, startPoint + (mContentX - startPoint) * 2, startPoint + (mContentX - startPoint) * 2, mPaint);
        canvas.drawLine(startPoint, startPoint + (mContentX - startPoint) * 2, startPoint + (mContentX - startPoint) * 2, startPoint, mPaint);
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        // Nulling mPaint makes the next onDraw run initData again.
        if (mPaint != null) {
            mPaint.reset();
            mPaint = null;
        }

        mPaintFlagsDrawFilter = null;

        if (mPath != null) {
            mPath.close();
            mPath = null;
        }
    }
}
