/*
 * A TextView that paints an optional background shape behind its text and dims itself while
 * pressed. The constructor reads from its styleable the alpha, the shape kind, the fill and stroke
 * color lists, the stroke width and a corner string. onDraw opens a layer at either the pressed
 * alpha or full alpha, calls drawShape, and then draws the text on top. updatePath builds the
 * shape lazily from the current size, and onSizeChanged marks it stale so it is rebuilt once after
 * each resize.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisanex.ccas.R;

public class ExTextView extends TextView {
    private int alpha;
    private int shape;
    /**
     * Four comma-separated values, each a percentage of LayoutHelper's content width, parsed by
     * getCornerRadius.
     */
    private String corner;
    private ColorStateList solidColor;
    private ColorStateList strokeColor;
    private float strokeWidth;
    private Path shapePath;
    private Paint shapePaint;
    /**
     * Eight values, an x and a y radius for each corner, in the form addRoundRect expects. The
     * array is reused across rebuilds.
     */
    private float[] cornerRadius;
    private RectF shapeRectF;
    /**
     * False means that shapePath no longer matches the view size.
     */
    private boolean hasUpdatePath = false;

    public ExTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExTextView);
        alpha = typedArray.getInt(0, 255);
        // -1 when the attribute is unset. That value, like any value other than 0, 1 or 2, leaves
        // the path empty, so no shape is drawn.
        shape = typedArray.getInt(2, -1);
        solidColor = typedArray.getColorStateList(3);
        strokeColor = typedArray.getColorStateList(5);
        strokeWidth = typedArray.getDimension(4, 0);
        corner = typedArray.getString(1);
        typedArray.recycle();
        init();
    }

    private void init() {
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePath = new Path();
        shapeRectF = new RectF();
        cornerRadius = new float[]{0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F};
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (alpha > 0 && alpha < 255) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces updatePath to rebuild on the next draw with the new width and height.
        hasUpdatePath = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layerId;
        if (isViewPressed()) {
            layerId = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
        } else {
            layerId = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 255, Canvas.ALL_SAVE_FLAG);
        }
        // The shape is drawn first so that the text from super.onDraw lands on top of it, and both
        // go into the same alpha layer.
        drawShape(canvas);
        super.onDraw(canvas);
        canvas.restoreToCount(layerId);
    }

    private boolean isViewPressed() {
        boolean isPressed = false;
        int[] states = getDrawableState();
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isPressed = isEnabled();
                break;
            }
        }
        return isPressed;
    }

    private void drawShape(Canvas canvas) {
        updatePath();

        // The fill is drawn before the stroke so the outline stays on top. Each color is resolved
        // for the current drawable state and falls back to transparent when no state matches.
        if (!shapePath.isEmpty()) {
            if (solidColor != null) {
                shapePaint.setStyle(Paint.Style.FILL);
                shapePaint.setColor(solidColor.getColorForState(getDrawableState(), Color.TRANSPARENT));
                canvas.drawPath(shapePath, shapePaint);
            }
            if (strokeColor != null) {
                shapePaint.setStyle(Paint.Style.STROKE);
                shapePaint.setColor(strokeColor.getColorForState(getDrawableState(), Color.TRANSPARENT));
                shapePaint.setStrokeWidth(strokeWidth);
                canvas.drawPath(shapePath, shapePaint);
            }
        }
    }

    // Builds the shape once per size: 0 = rounded rect, 1 = capsule, 2 = circle
    private void updatePath() {
        // The path is built from the current size and rebuilt after each size change.
        if (!hasUpdatePath) {
            // Set before building, so later draws reuse the path until the next size change.
            hasUpdatePath = true;
            shapePath.reset();
            switch (shape) {
                case 0:
                    // The rectangle is inset by half the stroke width so that the stroke, which is
                    // centered on the path, stays inside the view.
                    shapeRectF.set(strokeWidth / 2F, strokeWidth / 2F, getWidth() - strokeWidth / 2F, getHeight() - strokeWidth / 2F);
                    shapePath.addRoundRect(shapeRectF, getCornerRadius(), Path.Direction.CCW);
                    break;
                case 1:
                    // For example, a 200×60 view with no stroke gets an arc in (0,0,60,60) from
                    // 90° sweeping to the top at (30,0). A line then runs to (170,0). A second arc
                    // in (140,0,200,60) runs from 270° down to (170,60), and a final line goes
                    // back to (30,60).
                    shapeRectF.set(strokeWidth / 2F, strokeWidth / 2F, getHeight() - strokeWidth / 2F, getHeight() - strokeWidth / 2F);
                    shapePath.addArc(shapeRectF, 90, 180);
                    shapePath.lineTo(getWidth() - getHeight() / 2, strokeWidth / 2F);
                    shapeRectF.set(getWidth() - getHeight() + strokeWidth / 2F, strokeWidth / 2F, getWidth() - strokeWidth / 2F, getHeight() - strokeWidth / 2F);
                    shapePath.addArc(shapeRectF, 270, 180);
                    shapePath.lineTo(getHeight() / 2, getHeight() - strokeWidth / 2F);
                    break;
                case 2:
                    float x = getWidth() / 2F;
                    float y = getHeight() / 2F;
                    // The radius is half the shorter side, pulled in by half the stroke width.
                    float radius = x > y ? y : x;
                    shapePath.addCircle(x, y, radius - strokeWidth / 2F, Path.Direction.CCW);
                    break;
                case -1:
                    break;
            }
        }
    }

    private float[] getCornerRadius() {
        if (corner != null) {
            String[] values = corner.split(",");
            // Any count other than four leaves the radii as they were, which is zero on first use.
            // Each value sets both the x and the y radius of one corner.
            if (values.length == 4) {
                for (int i = 0; i < 4; i++) {
                    cornerRadius[(i * 2)] = getFloat(values[i], 0F);
                    cornerRadius[(i * 2) + 1] = getFloat(values[i], 0F);
                }
            }
        }
        return cornerRadius;
    }

    // Value is a percentage of the content width
    private float getFloat(String value, float defaultValue) {
        try {
            // For example, "5" with a content width of 1080 gives 54 pixels, and an unparsable
            // value gives the default. The width is LayoutHelper's static value, which stays 0
            // until its onMeasure records one.
            return Float.parseFloat(value) * LayoutHelper.getContentWidth() / 100F;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
