/*
 * Base for fragments that supplies a layout inflated from the subclass's layout id, page start and
 * end reporting under the subclass's name, an optional broadcast receiver, a lazily built loading
 * dialog, and bitmap loading driven by one option object. The receiver is registered on attach and
 * unregistered on detach only when getBroadcastAction returns a non-empty array, and each
 * broadcast is forwarded to onBroadcastReceive. The option allows decode and download from
 * onActivityCreated until the view is destroyed, and is turned off while the fragment is hidden.
 * The cached user is read again in onActivityCreated and onStart.
 */
package com.prisanex.ccas.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.ui.dialog.LoadingDialog;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.MobclickAgentUtils;

public abstract class BaseFragment extends Fragment {

    private View fragmentLayout;

    private LoadingDialog loadingDialog;

    /**
     * Its two flags are flipped together by setBitmapOption as the fragment gains its activity, is
     * hidden or shown, or loses its view.
     */
    private BitmapLoader.Option option = new BitmapLoader.Option();

    private UserDTO mUser;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceive(context, intent);
        }
    };

    protected abstract String getFragmentName();

    protected abstract int getFragmentLayout();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getBroadcastAction is called again in onDetach, so a subclass must return the same
        // non-empty result both times for registration and unregistration to pair up.
        if (getBroadcastAction() != null && getBroadcastAction().length > 0) {
            IntentFilter intentFilter = new IntentFilter();
            for (String action : getBroadcastAction()) {
                intentFilter.addAction(action);
            }
            activity.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentLayout = inflater.inflate(getFragmentLayout(), container, false);
        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUser = UserDAO.getInstance().getUser();
        setBitmapOption(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setBitmapOption(!hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        mUser = UserDAO.getInstance().getUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgentUtils.onPageStart(getFragmentName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgentUtils.onPageEnd(getFragmentName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setBitmapOption(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getBroadcastAction() != null && getBroadcastAction().length > 0) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    protected UserDTO getUser() {
        return mUser;
    }

    /**
     * Works only after onCreateView has stored the inflated layout; before that, fragmentLayout is
     * null.
     */
    protected View findViewById(int id) {
        return fragmentLayout.findViewById(id);
    }

    protected String[] getBroadcastAction() {
        return null;
    }

    protected void onBroadcastReceive(Context context, Intent intent) {
        // Do Nothing.
    }

    /**
     * The dialog is built on first use with outside touches disabled; later calls reuse it and
     * replace the message and cancel listener before showing.
     */
    public void showLoadingDialog(String msg, DialogInterface.OnCancelListener onCancelListener) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.setOnCancelListener(onCancelListener);
        loadingDialog.show();
    }

    /**
     * Does nothing if showLoadingDialog has never been called.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void setBitmapOption(boolean value) {
        option.allowDecode = value;
        option.allowDownload = value;
    }


    protected void loadBitmap(ImageView imageView, BitmapLoader.Params params) {
        BitmapLoader.getInstance().loadBitmap(imageView, params, option);
    }
}
