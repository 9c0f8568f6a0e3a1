/*
 * Receiver that forwards every broadcast it gets, together with itself, to the DspAdManager
 * singleton to handle.
 */
package com.zz.sdk.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zz.sdk.core.DspAdManager;

/**
 * Dsp广播接收者: 注册于关闭系统对话框广播(Home键/最近任务键), 交给DspAdManager分发处理
 */
public class DspBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DspAdManager.getInstance().onActionReceiver(this, intent);
    }

}
