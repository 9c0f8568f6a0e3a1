/*
 * Shows a message inside a PopupDialog built from the loading layout, and forwards the cancel
 * settings, the cancel listener, show and dismiss straight to that dialog.
 */
package com.prisanex.ccas.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ui.widget.PopupDialog;

public class LoadingDialog {
    private PopupDialog popupDialog;
    private TextView textMsg;

    public LoadingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        textMsg = (TextView) view.findViewById(R.id.loading_msg);
        popupDialog = new PopupDialog(context, view);
    }

    public void setMessage(String msg) {
        textMsg.setText(msg);
    }

    public void setCanceledOnTouchOutside(boolean value) {
        popupDialog.setCanceledOnTouchOutside(value);
    }

    public void setCancelable(boolean value) {
        popupDialog.setCancelable(value);
    }

    /**
     * BaseFragment calls this before every show, so each request that reuses one instance gets its
     * own cancel listener.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        popupDialog.setOnCancelListener(onCancelListener);
    }

    public void show() {
        popupDialog.show();
    }

    public void dismiss() {
        popupDialog.dismiss();
    }
}
