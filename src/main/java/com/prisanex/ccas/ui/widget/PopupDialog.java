package com.prisanex.ccas.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Dialog without a title or frame that shows the given view as it is; the app's confirm, loading
 * and share dialogs are built on it.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, View contentView) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        // Transparent, so only the content view's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Where the dialog sits on the screen, e.g. Gravity.BOTTOM for the share sheets.
     */
    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }
}
