package com.lorsatix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisanex.ccas.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily show caps: banner 6, interstitial 4, splash 3, counted as DspAdManager counts loaded ads. */
@RunWith(RobolectricTestRunner.class)
public class DspShowManagerTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void capsHoldForADayAndResetOnTheNextDay() {
        DspShowManager manager = DspShowManager.getInstance(AppContext.getContext());
        ShareprefereUtil prefs = ShareprefereUtil.getInstance(AppContext.getContext());
        // a new day: MainActivity's first open resets every count
        prefs.saveData("SHOW_LAST_TIME", System.currentTimeMillis() - DAY - 60000);
        manager.addDayOpen();

        // Each count is added after show() answers, as the app does once an ad loads. The sixth
        // true is the last one.
        for (int i = 0; i < 6; i++) {
            assertTrue("banner " + i, manager.show(Constants.AD_TYPE_BANNER));
            manager.addBannerCount();
        }
        assertFalse(manager.show(Constants.AD_TYPE_BANNER));
        // Caps are per type, so a full banner count doesn't block the interstitial.
        for (int i = 0; i < 4; i++) {
            assertTrue("interstitial " + i, manager.show(Constants.AD_TYPE_SCREEN));
            manager.addScreenCount();
        }
        assertFalse(manager.show(Constants.AD_TYPE_SCREEN));
        for (int i = 0; i < 3; i++) {
            assertTrue("splash " + i, manager.show(Constants.AD_TYPE_WELCOME));
            manager.addSplashCount();
        }
        assertFalse(manager.show(Constants.AD_TYPE_WELCOME));

        // the next day: whichever call sees it first, here a show() before that day's open, restarts the counts
        prefs.saveData("SHOW_LAST_TIME", System.currentTimeMillis() - DAY - 60000);
        // Its result is not checked. This call is where the reset happens, before addDayOpen.
        manager.show(Constants.AD_TYPE_BANNER);
        // Comes after the reset, so it must leave the fresh counts usable for all three types.
        manager.addDayOpen();
        assertTrue(manager.show(Constants.AD_TYPE_BANNER));
        assertTrue(manager.show(Constants.AD_TYPE_SCREEN));
        assertTrue(manager.show(Constants.AD_TYPE_WELCOME));
    }
}
