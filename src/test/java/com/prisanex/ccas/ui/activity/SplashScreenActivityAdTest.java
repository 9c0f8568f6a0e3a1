package com.prisanex.ccas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsatix.ScreenOnView;
import com.prisanex.ccas.ServerTestBase;
import com.zz.sdk.core.DspAdApiTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash ad (S2): requested a second into the splash screen and shown under its skip countdown. */
public class SplashScreenActivityAdTest extends ServerTestBase {

    @Test
    public void splashAdIsShownUnderTheCountdown() throws Exception {
        // Starts the ad SDK afresh, so the request counted below belongs to this splash.
        DspAdApiTest.freshSdk();
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        RelativeLayout root = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("the splash ad shown", () -> server.ad.hits("SHOW") > 0);

        // Integer.valueOf keeps the comparison between objects, matching the map's boxed value.
        assertEquals(Integer.valueOf(1), server.ad.adRequests.get(3));
        assertEquals(2, root.getChildCount());
        assertTrue(((ViewGroup) root.getChildAt(0)).getChildCount() > 0); // the ad container holds the ad
        ScreenOnView countdown = (ScreenOnView) root.getChildAt(1); // on top of the ad
        // Waiting for the ad takes real time, so the countdown may already be anywhere from 5 down
        // to 1.
        assertTrue(countdown.getSkipTxt().getText().toString().matches("跳过[1-5]秒"));
    }
}
