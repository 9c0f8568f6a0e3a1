package com.prisanex.ccas.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.ui.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareDialogTest extends ServerTestBase {

    /** Records what a platform received (the stand-in reports the shared params back as the result). */
    public static Map<String, Object> listen(Context context, String platform) {
        final Map<String, Object> received = new HashMap<>();
        ShareSDK.getPlatform(context, platform).setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                received.putAll(res);
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform p, int action) {
            }
        });
        return received;
    }

    @Test
    public void drawerShareRowSharesAppToWechat() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> shared = listen(activity, Wechat.NAME);
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // row 4 of the menu, after the list header
        menu.getAdapter().getView(5, null, menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.share_btn_wechat).performClick();
        assertEquals(activity.getString(R.string.toast_please_install_wechat), ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        dialog.findViewById(R.id.share_btn_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(4, shared.get("shareType"));
        assertEquals(activity.getString(R.string.share_text_app), shared.get("text"));
        assertEquals("http://127.0.0.1:8765/qtshare/api/v1/redishare", shared.get("url"));
    }
}
