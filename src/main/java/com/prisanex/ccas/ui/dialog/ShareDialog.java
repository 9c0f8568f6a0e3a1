/*
 * Presents a bottom-anchored sheet of share targets and hands the chosen ShareSDK Platform to a
 * registered listener. The constructor wires all six buttons to one shared click listener that
 * switches on the view id. The two WeChat targets first check that the WeChat package is installed
 * and show a toast if it is not. The cancel button only dismisses, and every other target goes
 * through share, which dismisses before calling the listener.
 */
package com.prisanex.ccas.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.R;
import com.prisanex.ccas.ui.widget.PopupDialog;
import com.prisanex.ccas.util.SystemUtils;

public class ShareDialog {
    public interface OnShareListener {
        void onShare(Platform platform);
    }

    private PopupDialog popupDialog;
    private OnShareListener onShareListener;
    /**
     * Taken from the application-wide context when the object is created, so ShareSDK platform
     * lookups do not use the context passed to the constructor.
     */
    private Context mContext = AppContext.getContext();
    /**
     * Created in a field initializer, which runs before the constructor body, so it already exists
     * when the constructor attaches it to the buttons; it reads popupDialog only at click time,
     * after the constructor has set it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_btn_wechat:
                    // When WeChat is missing, the break leaves the switch, so no platform is
                    // fetched and the sheet stays open behind the toast.
                    if (!SystemUtils.checkPackageName(popupDialog.getContext(), "com.tencent.mm")) {
                        Toast.makeText(popupDialog.getContext(), R.string.toast_please_install_wechat, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    share(ShareSDK.getPlatform(mContext, Wechat.NAME));
                    break;
                case R.id.share_btn_wechat_circle:
                    if (!SystemUtils.checkPackageName(popupDialog.getContext(), "com.tencent.mm")) {
                        Toast.makeText(popupDialog.getContext(), R.string.toast_please_install_wechat, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    share(ShareSDK.getPlatform(mContext, WechatMoments.NAME));
                    break;
                case R.id.share_btn_qq:
                    share(ShareSDK.getPlatform(mContext, QQ.NAME));
                    break;
                case R.id.share_btn_qzone:
                    share(ShareSDK.getPlatform(mContext, QZone.NAME));
                    break;
                case R.id.share_btn_weibo:
                    share(ShareSDK.getPlatform(mContext, SinaWeibo.NAME));
                    break;
                case R.id.share_btn_cancel:
                    popupDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public ShareDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        view.findViewById(R.id.share_btn_weibo).setOnClickListener(onClickListener);
        view.findViewById(R.id.share_btn_wechat).setOnClickListener(onClickListener);
        view.findViewById(R.id.share_btn_wechat_circle).setOnClickListener(onClickListener);
        view.findViewById(R.id.share_btn_qq).setOnClickListener(onClickListener);
        view.findViewById(R.id.share_btn_qzone).setOnClickListener(onClickListener);
        view.findViewById(R.id.share_btn_cancel).setOnClickListener(onClickListener);
        popupDialog = new PopupDialog(context, view);
        popupDialog.setGravity(Gravity.BOTTOM);
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    public void show() {
        popupDialog.show();
    }

    public void dismiss() {
        popupDialog.dismiss();
    }

    /**
     * Dismisses first, so the sheet closes even with no listener set; in that case the chosen
     * platform is simply dropped.
     */
    private void share(Platform platform) {
        popupDialog.dismiss();
        if (onShareListener != null) {
            onShareListener.onShare(platform);
        }

    }
}
