/*
 * Checks the drawer's share row against the share dialog's Wechat button. The first tap is refused
 * with the install toast; after installWechat the second tap closes the dialog. The map from
 * listen, taken before any click, then holds the share type, the text and the redirect URL built
 * on the server's address.
 */
package com.prisanex.ccas.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import cn.sharesdk.wechat.friends.Wechat;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.ui.activity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareDialogTest extends ServerTestBase {

    @Test
    public void drawerShareRowSharesAppToWechat() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> shared = listen(activity, Wechat.NAME);
        menuRow(activity, 4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.share_btn_wechat).performClick();
        assertEquals(activity.getString(R.string.toast_please_install_wechat), ShadowToast.getTextOfLatestToast());
        installWechat(activity);
        dialog.findViewById(R.id.share_btn_wechat).performClick();
        // Idling runs the work posted by the second tap, so the dismissal and the recorded share
        // fields are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(4, shared.get("shareType"));
        assertEquals(activity.getString(R.string.share_text_app), shared.get("text"));
        assertEquals("http://127.0.0.1:8765/qtshare/api/v1/redishare", shared.get("url"));
    }
}
