package com.prisanex.ccas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.prisanex.ccas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsMainScreenAfterSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent splash = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        shadow.receiveResult(splash, SplashScreenActivity.RESULT_CODE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.main_drawer));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_body_page);
        assertTrue(pager.getAdapter().getCount() >= 2);
    }
}
