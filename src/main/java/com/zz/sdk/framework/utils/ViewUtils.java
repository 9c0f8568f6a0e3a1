/*
 * Sets view backgrounds across platform levels and releases the images views hold. Both recycle
 * variants detach the click listener, animation and focus, recycle the bitmap behind a
 * BitmapDrawable background and then clear the background. The single-view variant also recycles
 * an ImageView's image, while the group variant removes its children without recycling them.
 * Errors are logged, not thrown.
 */
package com.zz.sdk.framework.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 视图工具类
 *
 */
public class ViewUtils {

    /**
     * 设置背景图片
     * @param view 目标View
     * @param bitmap 目标背景图片
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Bitmap bitmap) {
        Bitmap tmpBitmap = bitmap;
        Drawable drawable = null;
        if (tmpBitmap != null) {
            // A null bitmap leaves the drawable null, which clears the background.
            drawable = new BitmapDrawable(bitmap);
        }
        setBackground(view, drawable);
    }

    /**
     * 设置背景
     * @param view 目标View
     * @param drawable 背景
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            // View.setBackground exists only from API level 16, so older levels use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        }
    }

    /**
     * 回收View，释放其中的图片.
     * @param view View
     */
    @SuppressWarnings("deprecation")
    public static void recycle(View view) {
        try {
            if (view != null) {
                view.setOnClickListener(null);
                view.destroyDrawingCache();
                view.clearAnimation();
                view.clearFocus();
                if (view instanceof ImageView) {
                    ImageView imgView = (ImageView) view;
                    // The ImageView keeps its drawable after its bitmap is recycled, so the view
                    // must not be drawn again.
                    ViewUtils.recycleDrawable(imgView.getDrawable());
                }
                // The background is detached right after recycling so the view cannot draw the
                // recycled bitmap.
                ViewUtils.recycleDrawable(view.getBackground());
                if (Build.VERSION.SDK_INT < 16) {
                    view.setBackgroundDrawable(null);
                } else {
                    view.setBackground(null);
                }
            }
        } catch (Throwable tx) {
            LogUtils.printStackTrace(tx);
        }
    }

    /**
     * 回收ViewGroup，释放其中的图片.
     * @param viewGroup ViewGroup
     */
    @SuppressWarnings("deprecation")
    public static void recycle(ViewGroup viewGroup) {
        try {
            if (viewGroup != null) {
                viewGroup.setOnClickListener(null);
                // Children are only detached here and their bitmaps are not recycled; pass each
                // child to recycle first when its images must be released.
                viewGroup.removeAllViews();
                viewGroup.clearAnimation();
                viewGroup.clearFocus();
                ViewUtils.recycleDrawable(viewGroup.getBackground());
                if (Build.VERSION.SDK_INT < 16) {
                    viewGroup.setBackgroundDrawable(null);
                } else {
                    viewGroup.setBackground(null);
                }
            }
        } catch (Throwable tx) {
            LogUtils.printStackTrace(tx);
        }
    }

    private static void recycleDrawable(Drawable drawable) {
        try {
            // Only BitmapDrawable is handled and other drawable types are left untouched; an
            // already recycled bitmap is skipped, so recycling the same view twice does no harm.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
        } catch (Throwable tx) {
            LogUtils.printStackTrace(tx);
        }
    }
}
