/*
 * Exercises the main screen's ad slot after the splash, against the stub ad server. Each test
 * resets the ad SDK with DspAdApiTest.freshSdk, presets the KEY_SHOW_SCREEN_BANNER value and
 * starts MainActivity. It skips the splash by delivering its result directly, then waits on the
 * banner or interstitial container. A stored 10268 leads to a banner and 10269 to an interstitial,
 * and each start moves the value to the other one.
 */
package com.prisanex.ccas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatix.ShareprefereUtil;
import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.zz.sdk.core.DspAdApiTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen's ads: banner and interstitial in turn after the splash, the close button hides the interstitial
 * (S3); the home key closes a shown ad, whose close broadcast hides the interstitial (S7).
 */
public class MainActivityAdTest extends ServerTestBase {

    /** Starts the launcher activity and returns the splash screen's result, as the splash does when it ends. */
    private static MainActivity startAfterSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The first activity started for a result is taken to be the splash; returning RESULT_CODE
        // on its intent lets the main screen go on without running SplashScreenActivity.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, SplashScreenActivity.RESULT_CODE, null);
        return activity;
    }

    /** A start that shows the interstitial (the previous start showed the banner). */
    private static MainActivity startWithInterstitial() {
        MainActivity activity = startAfterSplash();
        View interstitial = activity.findViewById(R.id.ll_interParam);
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.ll_interAd);
        waitFor("the interstitial shown", () -> interstitial.getVisibility() == View.VISIBLE && ad.getChildCount() > 0);
        return activity;
    }

    @Test
    public void bannerAndInterstitialAlternateAndTheCloseButtonHidesTheInterstitial() throws Exception {
        DspAdApiTest.freshSdk();
        ShareprefereUtil prefs = ShareprefereUtil.getInstance(AppContext.getContext());
        // 10268 leads to the banner on this start, which leaves 10269, so the next start shows the
        // interstitial.
        prefs.saveData("KEY_SHOW_SCREEN_BANNER", 10268);
        server.ad.adRequests.clear();
        MainActivity first = startAfterSplash();
        ViewGroup banner = (ViewGroup) first.findViewById(R.id.ll_bannerAd);
        waitFor("the banner shown", () -> banner.getChildCount() > 0);
        assertEquals(10269, prefs.getData("KEY_SHOW_SCREEN_BANNER", 0));
        assertEquals(null, server.ad.adRequests.get(2));

        MainActivity second = startWithInterstitial();
        assertEquals(Integer.valueOf(1), server.ad.adRequests.get(1));
        assertEquals(Integer.valueOf(1), server.ad.adRequests.get(2));
        // The interstitial start moves the value back to 10268, so starts keep alternating between
        // the two ads.
        assertEquals(10268, prefs.getData("KEY_SHOW_SCREEN_BANNER", 0));
        ViewGroup param = (ViewGroup) second.findViewById(R.id.ll_interParam);
        // The close button is taken to be the last child of ll_interParam; the assert follows
        // without waiting, so the click must hide the container at once.
        param.getChildAt(param.getChildCount() - 1).performClick();
        assertEquals(View.GONE, param.getVisibility());
    }

    @Test
    public void homeKeyClosesTheShownInterstitial() throws Exception {
        DspAdApiTest.freshSdk();
        ShareprefereUtil.getInstance(AppContext.getContext()).saveData("KEY_SHOW_SCREEN_BANNER", 10269);
        MainActivity activity = startWithInterstitial();
        // Keeps the ad view inside ll_interAd so its children can be checked after the close.
        ViewGroup ad = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_interAd)).getChildAt(0);
        assertTrue(ad.getChildCount() > 0);

        // Mimics a home-key press as this system broadcast with reason "homekey", which the app is
        // expected to answer by closing the shown ad.
        AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor("the interstitial closed", () -> activity.findViewById(R.id.ll_interParam).getVisibility() == View.GONE);
        // Closing must also empty the ad view itself, not only hide its container.
        assertEquals(0, ad.getChildCount());
    }
}
