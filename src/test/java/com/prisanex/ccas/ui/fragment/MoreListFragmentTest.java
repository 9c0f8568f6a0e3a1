/*
 * Drives the screens behind the "more" menu: feedback, FAQ and about. Each test builds a
 * MoreActivity, clicks one item row through openItem and then works inside the fragment the click
 * opened. Feedback goes to the test server and is read back from its stored list. The FAQ test
 * swaps the active network out and back to move from the offline panel to the loaded page. The
 * about test checks the version text, the long-press toast and the text sent to the Weibo share.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.ui.activity.MainActivity;
import com.prisanex.ccas.ui.activity.MoreActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreListFragmentTest extends ServerTestBase {

    /**
     * Builds the activity from the given intent and clicks the item row with the given view id.
     * The main looper is then idled so that the work the click posts, such as showing the item's
     * fragment, has run before the activity is returned.
     */
    private static MoreActivity openItem(Intent intent, int item) {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        activity.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void drawerMoreRowSendsFeedback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing first makes the next started activity the one the menu row's click starts, not
        // one from setup.
        shadowOf(main).clearNextStartedActivities();
        menuRow(main, 3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        MoreActivity activity = openItem(intent, R.id.more_item_feedback);

        // The server's feedback list may already hold entries, so the count before is the baseline
        // and also the index of the new entry.
        int before = server.wallpaper.feedbacks.size();
        activity.findViewById(R.id.feedback_btn_commit).performClick();
        // A commit with empty content is refused with a toast and nothing reaches the server; the
        // count check below depends on this.
        assertEquals(activity.getString(R.string.toast_feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.feedback_input_content)).setText("more blue ones");
        ((EditText) activity.findViewById(R.id.feedback_input_attach)).setText("qq 12345");
        activity.findViewById(R.id.feedback_btn_commit).performClick();
        // The commit reaches the server asynchronously, so the test waits for the done toast
        // rather than asserting at once.
        waitFor("feedback", () -> activity.getString(R.string.toast_commit_done).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(before + 1, server.wallpaper.feedbacks.size());
        Map<String, Object> sent = server.wallpaper.feedbacks.get(before);
        assertEquals("more blue ones", sent.get("content"));
        assertEquals("qq 12345", sent.get("attach"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_item_feedback).getVisibility());
    }

    @Test
    public void faqShowsOfflinePanelThenLoadsPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the same object can be restored to bring the app
        // back online.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MoreActivity activity = openItem(new Intent(), R.id.more_item_faq);
        WebView web = (WebView) activity.findViewById(R.id.faq_web_view);
        // Without a network the FAQ opens on its reload panel and keeps the web view hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.faq_reload_layout).getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once online again, the reload button hides the panel and loads the FAQ page into the web
        // view.
        activity.findViewById(R.id.faq_reload).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.faq_reload_layout).getVisibility());
        assertEquals("http://faq.example/help/wenti.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsVersionAndSharesApp() {
        MoreActivity activity = openItem(new Intent(), R.id.more_item_about);
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.more_about_version)).getText().toString());
        activity.findViewById(R.id.about_logo).performLongClick();
        // A long press on the logo toasts a channel-and-version string, here "official_main_V1.0".
        assertEquals("official_main_V1.0", ShadowToast.getTextOfLatestToast());

        Map<String, Object> shared = listen(activity, SinaWeibo.NAME);
        activity.findViewById(R.id.about_btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn_weibo).performClick();
        // Idling lets the share started by the Weibo button finish before the captured text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The shared text is the app's share string, one space, then the share URL on the local
        // test server.
        assertEquals(activity.getString(R.string.share_text_app) + " http://127.0.0.1:8765/qtshare/api/v1/redishare",
                shared.get("text"));
    }
}
