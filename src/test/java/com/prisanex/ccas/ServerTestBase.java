package com.prisanex.ccas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.prisanex.ccas.ui.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** Base of the tests that run the program against the stub server (stubs/server), one server per test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Static and shared by every test in a class, so what the stub records carries over between
     * tests.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // StubServer.PORT is the port the app calls. The path is relative, so tests must run from
        // the project root.
        server = StubServer.start(StubServer.PORT, new File("stubs/server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each test is a new start of the program: the app's singletons and statics that keep the context they were made
     * with (an earlier test's Application here, one process on a device) start again.
     */
    @Before
    public void freshApp() throws Exception {
        // Nulling instance makes these DAOs be built again, with this test's Application.
        for (Class<?> dao : new Class<?>[] {com.prisanex.ccas.model.dao.WallpaperDAO.class,
                com.prisanex.ccas.model.dao.CountDAO.class, com.prisanex.ccas.model.dao.SystemDAO.class,
                com.prisanex.ccas.model.dao.UserDAO.class}) {
            field(dao, "instance").set(null, null);
        }
        // These utils hold a context directly, so pointing them at the current one is enough.
        field(com.prisanex.ccas.util.SystemUtils.class, "mContext").set(null, AppContext.getContext());
        field(com.prisanex.ccas.util.EditTextUtils.class, "mContext").set(null, AppContext.getContext());
    }

    /**
     * The program's queued background jobs (statistics upload, my-paper sync) end with the test that started them:
     * a run that went on into the next test would clear that test's new rows by the ids of this test's.
     */
    @After
    public void settleJobs() throws Exception {
        Field pending = field(Class.forName("com.prisanex.ccas.model.action.QueuedAction"), "pending");
        for (Object job : new Object[] {com.prisanex.ccas.model.action.CountDataAction.getInstance(),
                com.prisanex.ccas.model.action.MyPaperAction.getInstance()}) {
            // Sleeps first so a job queued at the end of the test can start or set pending. It
            // then takes the job's lock, which a running job holds, and loops while another run is
            // queued.
            do {
                Thread.sleep(50);
                synchronized (job) {
                    // waits for a run in progress
                }
            } while (((java.util.concurrent.atomic.AtomicBoolean) pending.get(job)).get());
        }
    }

    /** The field of that name declared by owner, made accessible (for the state a test must reset). */
    protected static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Row row of the drawer menu, after the list header. */
    protected static View menuRow(MainActivity activity, int row) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // Adapter position 0 is the header, so row 0 is position 1.
        return menu.getAdapter().getView(1 + row, null, menu);
    }

    /** Installs WeChat's package, which the app looks for before a WeChat share or login. */
    protected static void installWechat(Context context) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(wechat);
    }

    /** Records what a platform received (the stand-in reports the shared params back as the result). */
    protected static Map<String, Object> listen(Context context, String platform) {
        // Stays empty unless onComplete fires; errors and cancels leave it empty.
        final Map<String, Object> received = new HashMap<>();
        ShareSDK.getPlatform(context, platform).setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                received.putAll(res);
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform p, int action) {
            }
        });
        return received;
    }

    /**
     * Lets the program run, its main looper following the wall clock, while its background work (HTTP, thread
     * pools) goes on, until done says so; fails after 20 s.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        // The deadline uses the wall clock, not the looper's, because idleFor moves the shadow
        // clock as well.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs main-looper tasks due within 20 ms, then sleeps 20 ms so other threads get real
            // time. Together these keep the looper in step with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last step posted, such as UI updates that follow done turning true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
