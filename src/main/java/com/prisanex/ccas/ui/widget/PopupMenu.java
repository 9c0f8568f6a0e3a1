/*
 * A PopupWindow preset to take focus, accept touches outside its window and use a transparent
 * background.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

public class PopupMenu extends PopupWindow {

    public PopupMenu(Context context) {
        super(context);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
