/*
 * Scales views from custom XML attributes whose values are percentages of a shared reference
 * width. That width is the measured width of the layout placed directly inside the content view.
 * Attribute strings are collected per layout-params hash in generateLayoutParams, moved to a
 * per-view map in addView, and applied and then discarded by resizeAll on a later onMeasure once
 * the width is known. The maps and the width are static and shared by all instances, so a view
 * registered through one layout may be resized by whichever layout measures next. onMeasure also
 * reports keyboard show and hide to an optional listener.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisanex.ccas.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LayoutHelper {
    /**
     * Pending attribute sets, keyed by the hash code of the layout params, waiting for addView to
     * claim them.
     */
    private static final SparseArray<SparseArray<String>> paramsArray = new SparseArray<>();
    /**
     * Views whose attributes are ready to apply. resizeAll empties it after each pass that runs.
     */
    private static final Map<View, SparseArray<String>> viewMap = new HashMap<>();
    /**
     * The reference width in pixels. 0 means it is not known yet, and resizeAll waits while it is
     * 0.
     */
    private static int contentWidth = 0;
    /**
     * The orientation the width was taken in. A different orientation allows the width to be taken
     * again.
     */
    private static int contentOrientation = 0;
    private Context context;
    /**
     * The size from the previous measure, compared against the new one to detect the keyboard.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private OnKeyboardChangeListener listener;

    public static int getContentWidth() {
        return contentWidth;
    }

    public LayoutHelper(Context context) {
        this.context = context;
    }

    public void setOnKeyboardChangerListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public void generateLayoutParams(int key, AttributeSet attrs) {
        SparseArray<String> attributes = new SparseArray<>();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Layout);
        // Unset attributes come back null and are not stored, so only the attributes present end
        // up in the set.
        saveAttribute(attributes, R.attr.ex_sizeLayout, typedArray.getString(5));
        saveAttribute(attributes, R.attr.ex_minLayout, typedArray.getString(3));
        saveAttribute(attributes, R.attr.ex_maxLayout, typedArray.getString(2));
        saveAttribute(attributes, R.attr.ex_drawableLayout, typedArray.getString(0));
        saveAttribute(attributes, R.attr.ex_margin, typedArray.getString(1));
        saveAttribute(attributes, R.attr.ex_padding, typedArray.getString(4));
        saveAttribute(attributes, R.attr.ex_textSize, typedArray.getString(6));
        typedArray.recycle();
        // Nothing is kept for a child without any of these attributes, so addView finds no entry
        // for it.
        if (attributes.size() > 0) {
            paramsArray.put(key, attributes);
        }
    }

    private void saveAttribute(SparseArray<String> attributes, int key, String ex) {
        if (ex != null) {
            attributes.put(key, ex);
        }
    }

    public void addView(int key, View child) {
        // The key is the hash of the same params object that generateLayoutParams produced, which
        // ties the XML attributes to this child.
        SparseArray<String> attributes = paramsArray.get(key);
        if (attributes != null) {
            viewMap.put(child, attributes);
            // Removed once claimed, so each entry goes to only one child.
            paramsArray.remove(key);
        }
    }

    public void onMeasure(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read; the measure mode is ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // In the layout editor, the first measured width becomes the reference and is kept.
        if (parent.isInEditMode()) {
            if (contentWidth == 0) {
                contentWidth = width;
            }
        } else {
            int orientation = parent.getResources().getConfiguration().orientation;
            // Only the root layout of the content view defines the reference width
            if (contentWidth == 0 || contentOrientation != orientation) {
                // This check runs on every measure, but the width is taken only when this layout
                // is the direct child of the content view. For example, after rotating from a
                // portrait width of 1080, the root's next measure in landscape stores the new
                // width.
                if (parent.getParent() != null && ((View) parent.getParent()).getId() == android.R.id.content) {
                    contentOrientation = orientation;
                    contentWidth = width;
                }
            }

            // Same width but changed height is taken as the soft keyboard toggling
            if (listener != null) {
                // For example, 1080×1920 followed by 1080×1100 reports show, and going back to
                // 1920 reports hide. The first pass compares against 0×0, so with a nonzero width
                // it reports nothing.
                if (lastWidth == width && lastHeight < height) {
                    listener.onKeyboardHide();
                } else if (lastWidth == width && lastHeight > height) {
                    listener.onKeyboardShow();
                }
            }
            // Updated even when no listener is set, so a listener added later compares against the
            // latest size.
            lastWidth = width;
            lastHeight = height;
        }
        // Runs on every measure of every wrapping layout, in edit mode too. With nothing pending
        // it does no work.
        resizeAll();
    }

    private void resizeAll() {
        // Pending views stay queued until a reference width exists.
        if (contentWidth > 0 && viewMap.size() > 0) {
            Iterator<Map.Entry<View, SparseArray<String>>> iterator = viewMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<View, SparseArray<String>> entry = iterator.next();
                resize(entry.getKey(), entry.getValue());
            }
            // Each view is resized once, so a later change of contentWidth only affects views that
            // are registered after it.
            viewMap.clear();
        }
    }

    /**
     * Applies each stored attribute according to its attr id, then clears the set.
     */
    public void resize(View view, SparseArray<String> attributes) {
        for (int i = 0; i < attributes.size(); i++) {
            int key = attributes.keyAt(i);
            switch (key) {
                case R.attr.ex_sizeLayout:
                    updateSizeLayout(view, attributes.get(key));
                    break;
                case R.attr.ex_minLayout:
                    updateMinLayout(view, attributes.get(key));
                    break;
                case R.attr.ex_maxLayout:
                    updateMaxLayout(view, attributes.get(key));
                    break;
                case R.attr.ex_drawableLayout:
                    updateDrawableLayout(view, attributes.get(key));
                    break;
                case R.attr.ex_margin:
                    updateMargin(view, attributes.get(key));
                    break;
                case R.attr.ex_padding:
                    updatePadding(view, attributes.get(key));
                    break;
                case R.attr.ex_textSize:
                    updateTextSize(view, attributes.get(key));
                    break;
            }
        }
        attributes.clear();
    }

    private void updateSizeLayout(View view, String sizeLayout) {
        // Two values, width then height. An unparsable part keeps the current value: for example,
        // "50,abc" at a width of 1080 sets the width to 540 and leaves the height as it was.
        String[] values = sizeLayout.split(",");
        if (values.length == 2) {
            // The cast relies on the params being margin-capable, which FrameLayout, LinearLayout
            // and RelativeLayout params all are.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.width = getInt(values[0], layoutParams.width);
            layoutParams.height = getInt(values[1], layoutParams.height);
            view.setLayoutParams(layoutParams);
        }
    }

    private void updateMinLayout(View view, String minLayout) {
        String[] values = minLayout.split(",");
        if (values.length == 2) {
            // The -1 default together with the > 0 checks means an unparsable or zero value leaves
            // the minimum as it was.
            int m1 = getInt(values[0], -1);
            int m2 = getInt(values[1], -1);
            if (m1 > 0) {
                view.setMinimumWidth(m1);
            }
            if (m2 > 0) {
                view.setMinimumHeight(m2);
            }
        }
    }

    private void updateMaxLayout(View view, String maxLayout) {
        String[] values = maxLayout.split(",");
        if (values.length == 2) {
            int m1 = getInt(values[0], -1);
            int m2 = getInt(values[1], -1);
            if (m1 > 0) {
                // Only TextView and ImageView are handled here. Other views ignore this attribute.
                if (view instanceof TextView) {
                    ((TextView) view).setMaxWidth(m1);
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setMaxWidth(m1);
                }
            }
            if (m2 > 0) {
                if (view instanceof TextView) {
                    ((TextView) view).setMaxHeight(m2);
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setMaxHeight(m2);
                }
            }
        }
    }

    private void updateDrawableLayout(View view, String attributeValue) {
        if (view instanceof TextView) {
            String[] values = attributeValue.split(",");
            // Three values: the drawable width, the drawable height and the drawable padding.
            if (values.length == 3) {
                int drawableWidth = getInt(values[0], -1);
                int drawableHeight = getInt(values[1], -1);
                int drawablePadding = getInt(values[2], -1);

                // Both sizes must be positive. The bounds are set on each compound drawable
                // present and then reapplied, because setCompoundDrawables uses the bounds as
                // given.
                if (drawableWidth > 0 && drawableHeight > 0) {
                    Drawable[] drawables = ((TextView) view).getCompoundDrawables();
                    for (Drawable d : drawables) {
                        if (d != null) {
                            d.setBounds(0, 0, drawableWidth, drawableHeight);
                        }
                    }
                    ((TextView) view).setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                }

                if (drawablePadding > 0) {
                    ((TextView) view).setCompoundDrawablePadding(drawablePadding);
                }
            }
        }
    }

    private void updateMargin(View view, String margin) {
        String[] values = margin.split(",");
        // Four values in left, top, right, bottom order. Any unparsable one keeps its current
        // margin.
        if (values.length == 4) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = getInt(values[0], layoutParams.leftMargin);
            layoutParams.topMargin = getInt(values[1], layoutParams.topMargin);
            layoutParams.rightMargin = getInt(values[2], layoutParams.rightMargin);
            layoutParams.bottomMargin = getInt(values[3], layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }

    private void updatePadding(View view, String padding) {
        String[] values = padding.split(",");
        if (values.length == 4) {
            // Same order as the margins. An unparsable part keeps the view's current padding on
            // that side.
            int left = getInt(values[0], view.getPaddingLeft());
            int top = getInt(values[1], view.getPaddingTop());
            int right = getInt(values[2], view.getPaddingRight());
            int bottom = getInt(values[3], view.getPaddingBottom());
            view.setPadding(left, top, right, bottom);
        }
    }

    private void updateTextSize(View view, String textSize) {
        if (view instanceof TextView) {
            // The size is applied in pixels. For example, "4" at a width of 1080 gives 43.2 px.
            float textSizeValue = getFloat(textSize, -1);
            if (textSizeValue > 0) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
            }
        }
    }

    // Value is a percentage of the content width
    private float getFloat(String ex, float defaultValue) {
        try {
            // For example, "10" at a width of 1080 gives 108. Anything Float.parseFloat rejects
            // returns the default unchanged.
            return Float.parseFloat(ex) * contentWidth / 100F;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private int getInt(String ex, int defaultValue) {
        // The default passes through getFloat unchanged, so, for example, -1 comes back as -1.
        return Math.round(getFloat(ex, defaultValue));
    }
}
