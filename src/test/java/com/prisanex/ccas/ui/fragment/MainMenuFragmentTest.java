/*
 * Tests three drawer features against the server: clearing the bitmap cache, the update check, and
 * the three update types. versionCode and updateType are set on the server before MainActivity is
 * built, so the check made at launch sees them. waitForDialog returns the confirm dialog that a
 * check raises, and waitForInstall waits for the install intent that ends a download. Several
 * activities are built within one test, so the ask-once rule for type 0 can be seen across
 * launches.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.ui.activity.MainActivity;
import com.prisanex.ccas.ui.widget.PullGridView;
import com.prisanex.ccas.ui.widget.PullListView;
import com.prisanex.ccas.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuFragmentTest extends ServerTestBase {

    /** The started ACTION_VIEW of an existing APK file, waited for. */
    private static void waitForInstall(MainActivity activity) {
        waitFor("install prompt", () -> {
            // Peeking only looks, so the loop keeps checking until the started activity is the
            // ACTION_VIEW install, which is then taken off the queue.
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path must name a downloaded file with content.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    private static Dialog waitForDialog(int buttonId) {
        // The dialog must be showing and carry the given button: confirm_btn_right for the ask and
        // offer dialogs, confirm_btn_ok for the forced one.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A9: menu row 1 empties the .Bitmap dir and the lists rebind. */
    @Test
    public void clearCacheDeletesBitmapFilesAndRebindsLists() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView recommend = ((PullListView) activity.findViewById(R.id.recommend_list)).getListView();
        GridView category = ((PullGridView) activity.findViewById(R.id.category_grid)).getGridView();
        // Both adapters must be filled first so that the clear has lists to rebind.
        waitFor("lists", () -> recommend.getAdapter().getCount() > 1 && category.getAdapter().getCount() > 0);
        // A three-byte file at the cache path for an image URL is what the clear must delete.
        File bitmap = FileUtils.createBitmapFile("http://127.0.0.1/qt/img/x.png");
        Files.write(bitmap.toPath(), new byte[]{1, 2, 3});
        // One observer is shared by both adapters, so a count of 2 means each list notified once.
        AtomicInteger rebound = new AtomicInteger();
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebound.incrementAndGet();
            }
        };
        recommend.getAdapter().registerDataSetObserver(observer);
        category.getAdapter().registerDataSetObserver(observer);

        menuRow(activity, 1).performClick();
        waitFor("clear done", () -> activity.getString(R.string.toast_clear_cache_done).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bitmap.exists());
        assertEquals(2, rebound.get());
    }

    /** A10: the automatic check marks the menu icon and row 2; row 2 asks, downloads the APK and prompts its install. */
    @Test
    public void checkForUpdateDownloadsAndPromptsInstall() {
        // With versionCode 2 the launch's check finds an update, and updateType 0 is the ask-once
        // type.
        server.wallpaper.versionCode = 2;
        server.wallpaper.updateType = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView icon = (ImageView) activity.findViewById(R.id.title_btn_left);
        // The icon's drawable is matched by the resource it was created from, read through its
        // shadow.
        waitFor("menu dot", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.btn_icon_menu_unread);
        assertEquals(View.VISIBLE, menuRow(activity, 2).findViewById(R.id.menu_item_point).getVisibility());
        // The launch itself raises the ask dialog; it is dismissed so that row 2 can be seen
        // raising its own.
        waitForDialog(R.id.confirm_btn_right).dismiss();

        menuRow(activity, 2).performClick();
        Dialog ask = waitForDialog(R.id.confirm_btn_right);
        assertEquals(activity.getString(R.string.dialog_new_version),
                ((TextView) ask.findViewById(R.id.confirm_title)).getText().toString());
        ask.findViewById(R.id.confirm_btn_right).performClick();
        waitForInstall(activity);
    }

    /** Update types: 0 asks once per downUrl; 1 downloads then offers the install; 2 downloads then forces it. */
    @Test
    public void updateTypesAskOnceDownloadOrForce() {
        server.wallpaper.versionCode = 2;
        server.wallpaper.updateType = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForDialog(R.id.confirm_btn_right).dismiss();
        // Type 0 is remembered: a second launch still marks the icon, but the number of shown
        // dialogs stays at this count.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView icon = (ImageView) again.findViewById(R.id.title_btn_left);
        waitFor("menu dot", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.btn_icon_menu_unread);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // With versionCode 3 the server's answer changes, and the ask dialog is shown again.
        server.wallpaper.versionCode = 3;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("ask for the new url", () -> ShadowDialog.getShownDialogs().size() > shown);
        ShadowDialog.getLatestDialog().dismiss();

        // Type 1 downloads first, then offers the install: the right button reads
        // dialog_install_now and leads to the install intent.
        server.wallpaper.updateType = 1;
        MainActivity offered = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog install = waitForDialog(R.id.confirm_btn_right);
        assertEquals(offered.getString(R.string.dialog_install_now),
                ((TextView) install.findViewById(R.id.confirm_btn_right)).getText().toString());
        install.findViewById(R.id.confirm_btn_right).performClick();
        waitForInstall(offered);
        install.dismiss();

        // Type 2 forces the install: the dialog can't be cancelled, has the single confirm_btn_ok
        // button and is still showing after the tap.
        server.wallpaper.updateType = 2;
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog force = waitForDialog(R.id.confirm_btn_ok);
        assertFalse(shadowOf(force).isCancelable());
        force.findViewById(R.id.confirm_btn_ok).performClick();
        waitForInstall(forced);
        assertTrue(force.isShowing());
    }
}
