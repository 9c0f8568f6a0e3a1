/*
 * Drives WallpaperActivity in its browser mode under Robolectric against the base class's stub
 * server: paging with the arrow buttons, setting a wallpaper, sharing, and a full image served
 * without a length. Each test fetches the stored user's recommend list and opens it through
 * openBrowser. It then waits in waitForFullImage until a page shows the bitmap decoded from the
 * file the app downloaded, because setting and local sharing act on that file. Effects off the
 * screen are checked through the server's recorded statistics and my-paper sets, and the @Before
 * step empties the statistics first.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.WallpaperManagerShadow;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.ui.activity.WallpaperActivity;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * With this shadow the test counts wallpaper sets through WallpaperManagerShadow.getSets instead
 * of touching the system wallpaper.
 */
@Config(shadows = WallpaperManagerShadow.class)
public class WallpaperBrowserFragmentTest extends ServerTestBase {

    /**
     * server is shared by every test here (uploaded reads it from a static method), so without
     * this an upload made by an earlier test could satisfy a later test's wait.
     */
    @Before
    public void forgetEarlierStatistics() {
        server.wallpaper.stats.clear();
    }

    /** Opens the browser as MainRecommendFragment does: WallpaperActivity with the list, index and category "0". */
    private WallpaperActivity openBrowser(ArrayList<WallpaperDTO> list, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
                .setAction(WallpaperBrowserFragment.TAG).putExtra("WallpaperDTO", list)
                .putExtra("index", index).putExtra("category_id", "0");
        // setup() takes the activity through create, start and resume, so the pager and its
        // buttons exist before the test clicks them.
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    /** Whether a statistics upload the server received counts action for the wallpaper in category "0". */
    private static boolean uploaded(String id, String action) {
        // Each stats value is a list of count maps; a match needs the wallpaper id, labelId "0" as
        // openBrowser sends it, and the printed statNodes containing for example "type=SET" when
        // action is "SET".
        for (Object list : server.wallpaper.stats.values()) {
            for (Object item : (List<?>) list) {
                Map<?, ?> counts = (Map<?, ?>) item;
                if (id.equals(counts.get("id")) && "0".equals(counts.get("labelId"))
                        && counts.get("statNodes").toString().contains("type=" + action)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the pager shows the wallpaper's full image, decoded from the file it downloaded; its view. */
    private static ImageView waitForFullImage(ViewPager pager, WallpaperDTO paper) throws Exception {
        // The path of the file saved for the photo URL; the view's content description must equal
        // it, so a page still showing a thumbnail or another wallpaper does not count.
        String file = FileUtils.createBitmapFile(paper.getPhotoUrl()).getPath();
        // A one-element array lets the lambda hand the found view back, as lambdas can only
        // capture effectively final locals.
        ImageView[] shown = new ImageView[1];
        waitFor("full image on screen", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.item_browser_image);
                // The drawable must be a BitmapDrawable that has a bitmap, so the wait ends only
                // once decoding has finished.
                if (file.equals(image.getContentDescription()) && image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap() != null) {
                    shown[0] = image;
                    return true;
                }
            }
            return false;
        });
        return shown[0];
    }

    @Test
    public void browsePreviousNextAndSetWallpaper() throws Exception {
        String uid = UserDAO.getInstance().getUser().getUuid();
        ArrayList<WallpaperDTO> list = WallpaperDAO.getInstance().fetchRecommendList(uid, 360, 640, 1);
        // Opening at index 1 lets the left button go back once; the list needs at least three
        // wallpapers for the two right clicks to reach item 2.
        WallpaperActivity activity = openBrowser(list, 1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.browser_view_pager);
        activity.findViewById(R.id.browser_btn_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.findViewById(R.id.browser_btn_left).isEnabled());
        activity.findViewById(R.id.browser_btn_right).performClick();
        activity.findViewById(R.id.browser_btn_right).performClick();
        assertEquals(2, pager.getCurrentItem());
        WallpaperDTO paper = list.get(2);
        ImageView image = waitForFullImage(pager, paper);
        // The bitmap on screen must survive the cache clear without being recycled, since the view
        // still draws it.
        BitmapLoader.getInstance().clearCache(); // as the main screen's destroy does, the image still on screen
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());

        // Read before the click so the wait expects exactly one more set.
        int sets = WallpaperManagerShadow.getSets();
        activity.findViewById(R.id.browser_btn_set).performClick();
        waitFor("wallpaper set", () -> WallpaperManagerShadow.getSets() == sets + 1);
        // getOrDefault covers a user with no synced papers yet, which would otherwise make the
        // check throw while the sync is still running.
        waitFor("my paper synced", () -> server.wallpaper.myPapers.getOrDefault(uid, Collections.emptySet())
                .contains(paper.getId()));
        assertTrue(WallpaperDAO.getInstance().checkMyPaper(uid, paper.getId()));
        waitFor("counts uploaded", () -> uploaded(paper.getId(), "PULL") && uploaded(paper.getId(), "CLICK")
                && uploaded(paper.getId(), "SET"));
    }

    @Test
    public void shareToPlatformsAndLocally() throws Exception {
        ArrayList<WallpaperDTO> list = WallpaperDAO.getInstance()
                .fetchRecommendList(UserDAO.getInstance().getUser().getUuid(), 360, 640, 1);
        WallpaperActivity activity = openBrowser(list, 0);
        WallpaperDTO paper = list.get(0);
        waitForFullImage((ViewPager) activity.findViewById(R.id.browser_view_pager), paper);
        // platforms and buttons are parallel arrays: entry i pairs a platform name with its button
        // in the share dialog.
        String[] platforms = {SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME};
        int[] buttons = {R.id.share_btn_weibo, R.id.share_btn_wechat, R.id.share_btn_wechat_circle};
        for (int i = 0; i < platforms.length; i++) {
            // The map from listen is taken before the click and then polled until its imageUrl
            // equals the paper's full-image URL.
            Map<String, Object> shared = listen(activity, platforms[i]);
            activity.findViewById(R.id.browser_btn_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            waitFor(platforms[i] + " share", () -> paper.getPhotoUrl().equals(shared.get("imageUrl")));
        }

        activity.findViewById(R.id.browser_btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn_local).performClick();
        // The local share starts a chooser wrapping an ACTION_SEND intent whose stream is the
        // downloaded file, which is why the full image was awaited first.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileUtils.createBitmapFile(paper.getPhotoUrl()).getPath(),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        waitFor("share counts uploaded", () -> uploaded(paper.getId(), "SHARE"));
    }

    @Test
    public void fullImageServedWithoutALengthStillShows() throws Exception {
        ArrayList<WallpaperDTO> list = WallpaperDAO.getInstance()
                .fetchRecommendList(UserDAO.getInstance().getUser().getUuid(), 360, 640, 1);
        WallpaperDTO paper = list.get(0);
        byte[] png;
        try (InputStream in = new URL(paper.getPhotoUrl()).openStream()) {
            png = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port, read back below for the URL; a backlog of 0
        // takes the default.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // no Content-Length: the body comes in chunks
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        chunked.start();
        try {
            // The URL is changed before openBrowser because the list goes into the intent there,
            // and waitForFullImage derives its file path from this new URL.
            paper.setPhotoUrl("http://127.0.0.1:" + chunked.getAddress().getPort() + "/paper.png");
            WallpaperActivity activity = openBrowser(list, 0);
            waitForFullImage((ViewPager) activity.findViewById(R.id.browser_view_pager), paper);
        } finally {
            chunked.stop(0);
        }
    }
}
