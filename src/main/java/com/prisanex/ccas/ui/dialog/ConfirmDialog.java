/*
 * Wraps the inflated confirm layout in a PopupDialog and keeps references to its title, content
 * and two button views, so callers can fill in text and click handlers before calling show.
 */
package com.prisanex.ccas.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ui.widget.PopupDialog;

public class ConfirmDialog {
    private TextView textTitle;
    private TextView textContent;
    private TextView btnLeft;
    private TextView btnRight;
    private PopupDialog popupDialog;

    public ConfirmDialog(Context context) {
        // Inflated without a parent; the PopupDialog built at the end of the constructor is what
        // holds and displays this view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        textTitle = (TextView) view.findViewById(R.id.confirm_title);
        textContent = (TextView) view.findViewById(R.id.confirm_content);
        btnLeft = (TextView) view.findViewById(R.id.confirm_btn_left);
        btnRight = (TextView) view.findViewById(R.id.confirm_btn_right);
        popupDialog = new PopupDialog(context, view);
    }

    public void show() {
        popupDialog.show();
    }

    public void dismiss() {
        popupDialog.dismiss();
    }

    public void setText(String title, String msg) {
        textTitle.setText(title);
        textContent.setText(msg);
    }

    /**
     * Only sets the label and replaces the listener; nothing in this class dismisses the dialog on
     * click, so a handler that should close it must call dismiss itself.
     */
    public void setLeftButton(String name, View.OnClickListener onClickListener) {
        btnLeft.setText(name);
        btnLeft.setOnClickListener(onClickListener);
    }

    public void setRightButton(String name, View.OnClickListener onClickListener) {
        btnRight.setText(name);
        btnRight.setOnClickListener(onClickListener);
    }
}
