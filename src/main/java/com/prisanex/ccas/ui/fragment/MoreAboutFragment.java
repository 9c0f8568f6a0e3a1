/*
 * Shows the about screen with the app version, a back button and a share button. A long press on
 * the logo shows a toast with the build channel and version. Share opens ShareDialog, and the
 * dialog's listener passes the chosen platform to SystemDAO.shareApp. The comment button gets the
 * click listener, but onClick has no case for it.
 */
package com.prisanex.ccas.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.ui.dialog.ShareDialog;
import com.prisanex.ccas.util.SystemUtils;

public class MoreAboutFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "MoreAboutFragment";

    /**
     * 获取当前Fragment对应的名称
     *
     * @return Fragment对应的名称
     */
    @Override
    protected String getFragmentName() {
        return TAG;
    }

    /**
     * 获取当前Fragment对应的布局文件
     *
     * @return Fragment对应的布局文件
     */
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_more_about;
    }

    /**
     * 在当前Fragment对应的Activity创建完成后回调, 可在该方法内进行View的初始化
     *
     * @param savedInstanceState Activity重建的状态信息
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.about_btn_comment).setOnClickListener(this);
        findViewById(R.id.about_btn_share).setOnClickListener(this);
        TextView view = (TextView) findViewById(R.id.more_about_version);
        // The version name is shown with a "V" prefix.
        view.setText("V" + SystemUtils.getAppVersionName());
        findViewById(R.id.about_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The text is the channel meta-data value from the manifest, or "Unknown" when it
                // is absent, then "_V" and the version name; returning false leaves the long press
                // unconsumed.
                Toast.makeText(getActivity(), SystemUtils.getMetaString("UMENG_CHANNEL", "Unknown") + "_V" + SystemUtils.getAppVersionName(), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v 事件原始View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                // Pops this fragment off the back stack to return to the previous screen.
                getFragmentManager().popBackStack();
                break;
            case R.id.about_btn_share:
                ShareDialog shareDialog = new ShareDialog(getActivity());
                // The listener is set before show so a choice made in the dialog reaches
                // SystemDAO.
                shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(Platform platform) {
                        SystemDAO.getInstance().shareApp(platform);
                    }
                });
                shareDialog.show();
                break;
        }
    }

}
