/*
 * Drives the main screen's first launch under Robolectric with external storage unmounted. It
 * checks which activities and service the launch starts, then builds the captured splash and intro
 * intents as activities of their own. The splash countdown runs on the main looper's clock, so
 * idleFor moves it forward. Its result is handed back to MainActivity with receiveResult before
 * the drawer, tabs and back handling are checked. A second MainActivity at the end shows that the
 * intro is not started again once its button has finished it.
 */
package com.prisanex.ccas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorsatix.ScreenOnView;
import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.service.WallpaperService;
import com.prisanex.ccas.ui.fragment.MainScoreFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestBase {

    /** A1: intro once, splash (6 s, skip text, 1109), drawer menu and three tabs, service, qtOpen, storage toast, back twice. */
    @Test
    public void launchShowsIntroSplashAndMainScreen() {
        // Set before setup so the launch sees unmounted storage, which is what the sdcard_invalid
        // toast checked below depends on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent splashIntent = shadow.getNextStartedActivity(); // the latest; the intro was started before it
        assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());
        Intent intro = shadow.getNextStartedActivity();
        assertEquals(IntroduceActivity.class.getName(), intro.getComponent().getClassName());
        Intent service = shadow.getNextStartedService();
        assertEquals(WallpaperService.class.getName(), service.getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, service.getAction());
        assertEquals(activity.getString(R.string.sdcard_invalid), ShadowToast.getTextOfLatestToast());
        // The open report is not yet recorded when setup returns, so the check waits until the
        // server's opens list holds at least one entry.
        waitFor("qtOpen", () -> !server.wallpaper.opens.isEmpty());

        // Built from the captured intent so the result it sets belongs to that intent. After 1 of
        // its 6 seconds the countdown reads the 5-second text; 5 more seconds reach the end, where
        // it finishes with RESULT_CODE.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup splashRoot = (ViewGroup) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
        ScreenOnView skip = (ScreenOnView) splashRoot.getChildAt(splashRoot.getChildCount() - 1); // kept on top of an ad
        assertEquals("跳过5秒", skip.getSkipTxt().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.get().isFinishing());
        assertEquals(SplashScreenActivity.RESULT_CODE, shadowOf(splash.get()).getResultCode());
        // Delivers the splash result to MainActivity as the system would; the drawer and tab
        // checks come after it.
        shadow.receiveResult(splashIntent, SplashScreenActivity.RESULT_CODE, null);

        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // One header row plus five menu rows; the other tests reach rows 1, 2 and 4 through
        // menuRow.
        assertEquals(1 + 5, menu.getAdapter().getCount());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_body_page);
        assertEquals(3, pager.getAdapter().getCount());
        activity.findViewById(R.id.main_tag_score).performClick();
        // Idling lets the fragment transaction started by the tab click commit before the child
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The score tab is a child fragment of whatever fills main_body_container, and its view
        // must already exist.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_body_container)
                .getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainScoreFragment && f.getView() != null));

        // The same event is used for both presses: the first only shows main_back_to_quit and
        // keeps the activity, the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.main_back_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class, intro).setup().get();
        ViewPager introPager = (ViewPager) introduce.findViewById(R.id.introduce_view_page);
        assertEquals(3, introPager.getAdapter().getCount());
        // Tapping the button in the intro pager's first child view finishes the intro.
        introPager.getChildAt(0).findViewById(R.id.introduce_btn).performClick();
        assertTrue(introduce.isFinishing());
        // After the intro has been finished, a fresh launch starts the splash and nothing else, so
        // the next started activity after it is null.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
