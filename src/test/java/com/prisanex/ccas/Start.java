/*
 * MainActivity is set up first, and its queue of started activities is drained until the
 * SplashScreenActivity intent turns up. That intent then builds a separate splash activity, which
 * runs until it finishes. The splash's result is then handed back to MainActivity by hand, and the
 * main screen gets about ten seconds to show a banner or interstitial before its screenshot.
 */
package com.prisanex.ccas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.prisanex.ccas.ui.activity.MainActivity;
import com.prisanex.ccas.ui.activity.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the program in its host: the launcher MainActivity under Robolectric with the stub server, lets the splash
 * (and its ad) run out, and saves screenshots of the splash and the main screen under target/screenshots/.
 * Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        Intent splashIntent = shadow.getNextStartedActivityForResult().intent;
        // MainActivity may start other activities before the splash; each call pops the next one
        // from the queue, and the loop relies on the splash being among them.
        while (!SplashScreenActivity.class.getName().equals(splashIntent.getComponent().getClassName())) {
            splashIntent = shadow.getNextStartedActivityForResult().intent;
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        waitFor("the splash to finish", splash::isFinishing);
        shoot(splash, "splash");
        // Robolectric does not pass the result between the two separately built activities, so
        // RESULT_CODE is given to MainActivity directly on the splash's intent.
        shadow.receiveResult(splashIntent, SplashScreenActivity.RESULT_CODE, null);
        ViewGroup banner = main.findViewById(R.id.ll_bannerAd);
        View interstitial = main.findViewById(R.id.ll_interParam);
        // This extra deadline ends the wait quietly after ten seconds, so the main screenshot is
        // taken even with no ad, well inside waitFor's twenty-second failure limit.
        long end = System.currentTimeMillis() + 10000;
        waitFor("the main screen's ad", () -> banner.getChildCount() > 0
                || interstitial.getVisibility() == View.VISIBLE || System.currentTimeMillis() > end);
        shoot(main, "main");
    }

    private static void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, and the qualifiers above set the
        // screen at 360dp by 640dp at xhdpi (2x), which is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[start] " + out.getAbsolutePath());
    }
}
