/*
 * Main screen with a left drawer menu and a body fragment. On a fresh start it shows the
 * introduction the first time only, opens the splash screen for a result and starts
 * WallpaperService with the boot action. It also reports the app start on a pool thread and warns
 * about SD card state. When the splash returns result 1109, one ad is requested, alternating
 * between banner and interstitial across calls. A successful interstitial reveals its container
 * through a main-thread Handler, and the close view or a broadcast hides it again. Two receivers
 * are registered in init and unregistered in onDestroy, and pressing back twice within two seconds
 * exits.
 */
package com.prisanex.ccas.ui.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.DspShowManager;
import com.lorsatix.Logger;
import com.lorsatix.RequestManager;
import com.lorsatix.ShareprefereUtil;
import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.service.WallpaperService;
import com.prisanex.ccas.ui.fragment.MainBodyFragment;
import com.prisanex.ccas.ui.fragment.MainMenuFragment;
import com.prisanex.ccas.ui.fragment.WallpaperDataFragment;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.MobclickAgentUtils;
import com.prisanex.ccas.util.SystemUtils;
import com.prisanex.ccas.util.ThreadPool;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CloseView;
import com.zz.sdk.framework.utils.DrawUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener, DspAdApi.ICallback {

    public static final String TAG = "MainActivity";
    /**
     * Sending a broadcast with this action hides the interstitial container through closerReciver.
     */
    public static String INTER_VIEW_CLOSE_ACTION = "com.action.CLOSE_INTER_VIEW";
    /**
     * Holds the last ad type that was requested, 1 for the banner and 2 for the interstitial; it
     * stays -1 until showad requests one.
     */
    public int dsp_type = -1;

    private ImageView btnLeft;

    private DrawerLayout drawerLayout;
    RelativeLayout ll_adMainContain;
    RelativeLayout ll_bannerAd;
    RelativeLayout ll_interAd, ll_interParam;
    TextView txt_close;

    /**
     * The time of the last back press that only showed the quit toast, and 0 before any.
     */
    private long backTimestamp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DspShowManager.getInstance(this).addDayOpen();
        init(savedInstanceState);
    }

    /*横幅与插屏广告交替展示*/
    private void showad() {
        // The stored marker switches between 10268 and 10269 on each call, with 10268 as the
        // default. A stored 10268 tries the banner and saves 10269, and the next call tries the
        // interstitial and saves 10268.
        int lastType = ShareprefereUtil.getInstance(this).getData("KEY_SHOW_SCREEN_BANNER",
                10268);
        if (DspShowManager.getInstance(this).show(1)
                && lastType == 10268) {
            dsp_type = 1;
            RequestManager.commonRequest(dsp_type, ll_bannerAd, this);
        }
        if (DspShowManager.getInstance(this).show(2)
                && lastType == 10269) {
            dsp_type = 2;
            RequestManager.commonRequest(dsp_type, ll_interAd, this);
        }
        // The marker switches even when DspShowManager.show returns false, so a skipped turn is
        // not retried on the next call.
        if (lastType == 10268) {
            ShareprefereUtil.getInstance(this).saveData("KEY_SHOW_SCREEN_BANNER",
                    10269);
        } else {
            ShareprefereUtil.getInstance(this).saveData("KEY_SHOW_SCREEN_BANNER",
                    10268);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BROADCAST_CHECK_VERSION".equals(intent.getAction())) {
                // A code extra of 1 shows the unread menu icon; any other value, or a missing
                // extra (read as 0), restores the normal icon.
                if (intent.getIntExtra("code", 0) == 1) {
                    btnLeft.setImageResource(R.drawable.btn_icon_menu_unread);
                } else {
                    btnLeft.setImageResource(R.drawable.btn_icon_menu);
                }
            }
        }
    };

    private void init(Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter(
                "BROADCAST_CHECK_VERSION");
        // init runs on every onCreate, including recreation, so both receivers are always
        // registered and onDestroy can always unregister them.
        registerReceiver(broadcastReceiver, intentFilter);
        closeReceiver();
        ll_bannerAd = (RelativeLayout) findViewById(R.id.ll_bannerAd);
        ll_interAd = (RelativeLayout) findViewById(R.id.ll_interAd);
        ll_adMainContain = (RelativeLayout) findViewById(R.id.ll_adMainContain);
        ll_interParam = (RelativeLayout) findViewById(R.id.ll_interParam);
        // The interstitial container stays hidden until a successful interstitial callback makes
        // it visible.
        ll_interParam.setVisibility(View.GONE);
        txt_close = new CloseView(this);
        txt_close.setOnClickListener(this);

        // The close view is a square whose side comes from DrawUtils for 40, and it is pinned to
        // the container's top-right corner.
        int clwdh = DrawUtils.calculateWidth(this, 40);
        RelativeLayout.LayoutParams llwpparams = new RelativeLayout.LayoutParams(clwdh, clwdh);
        llwpparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        llwpparams.addRule(
                RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        llwpparams.setMargins(0, 0, 0, 0);
        txt_close.setLayoutParams(llwpparams);
        ll_interParam.addView(txt_close);

        btnLeft = (ImageView) findViewById(R.id.title_btn_left);
        btnLeft.setOnClickListener(this);
        findViewById(R.id.title_btn_right).setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);

        // These steps run only on a fresh start; after recreation the fragment manager restores
        // the fragments, and the intro, splash, service start and SD card checks do not repeat.
        if (savedInstanceState == null) {
            MobclickAgentUtils.init(this);
            // The introduction shows once, on the first launch, under the splash screen
            if (!SystemDAO.getInstance().checkIntroduce()) {
                // The intro is marked as seen before it starts, so it does not show again even if
                // the user leaves it early.
                SystemDAO.getInstance().setHasIntroduce();
                startActivity(new Intent(this, IntroduceActivity.class));
            }
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // The splash result is handled in onActivityResult, where code 1109 starts the ad
            // request.
            startActivityForResult(intent, 0);


            Intent toService = new Intent(this, WallpaperService.class);
            // The boot-completed action sends the service through its one-time timer setup, and
            // the service's hasBoot flag stops a repeat from re-arming the timers.
            toService.setAction(Intent.ACTION_BOOT_COMPLETED);
            startService(toService);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_menu_container, new MainMenuFragment());
            transaction.add(R.id.main_body_container, new MainBodyFragment());
            transaction.commit();

            appStart();

            // An unmounted card takes priority; free space is checked against 1048576 only when
            // the card is mounted.
            if (!SystemUtils.isSDCardMount()) {
                Toast.makeText(this, R.string.sdcard_invalid, Toast.LENGTH_SHORT).show();
            } else if (SystemUtils.getSDAvailableSize() < 1048576L) {
                Toast.makeText(this, R.string.space_not_enough, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(closerReciver);
        // Clears the shared BitmapLoader cache when the main screen goes away.
        BitmapLoader.getInstance().clearCache();
    }

    /**
     * The handler is built while the activity is being constructed, so its messages are handled on
     * that thread's looper; onSuccess posts through it to change the container's visibility.
     */
    Handler handlerMainThread = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ll_interParam.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        // The close view is checked by identity and hides the interstitial; the switch below still
        // runs on its id.
        if (txt_close == v) {
            ll_interParam.setVisibility(View.GONE);
        }
        switch (v.getId()) {
            case R.id.title_btn_left:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.title_btn_right:
                // While the drawer is open, the right button only closes it; otherwise it opens
                // WallpaperActivity with an action naming WallpaperDataFragment.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    Intent intent = new Intent(this, WallpaperActivity.class);
                    intent.setAction(WallpaperDataFragment.class.getSimpleName());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The double-press rule applies only when no fragment back stack entry exists; otherwise
        // the default handling pops the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // For example, a first press at time t shows the toast. A second press at t+1500
            // finishes the activity, while one at t+2500 shows the toast again and restarts the
            // window.
            if (System.currentTimeMillis() - backTimestamp < 2000L) {
                finish();
            } else {
                backTimestamp = System.currentTimeMillis();
                Toast.makeText(this, R.string.main_back_to_quit, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void appStart() {
        // Runs off the UI thread, and a failure is only logged, so a failed report does not affect
        // the screen.
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SystemDAO.getInstance().appStart();
                } catch (Exception e) {
                    LOG.error(TAG, "Upload App Start Failed!", e);
                }
            }
        });
    }

    @Override
    public void onSuccess(String reqName, Bundle bundle) {
        if (bundle != null) {
            ZZAdEntity zzAdEntity = (ZZAdEntity) bundle.getSerializable("zzAdEntity");
            if (zzAdEntity != null) {
                int dsptype = zzAdEntity.getDspType();
                // Only an interstitial success (type 2) needs the container shown; a banner
                // success does nothing here.
                if (dsptype == 2) {
                    handlerMainThread.sendEmptyMessage(dsptype);
                }

            }
        }
    }

    @Override
    public void onFail(String reqName, Bundle bundle) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1109) {
            Logger.e("开屏界面回调 开始请求主页广告");
            showad();
        }
    }

    BroadcastReceiver closerReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the interstitial container whenever INTER_VIEW_CLOSE_ACTION is received.
            ll_interParam.setVisibility(View.GONE);
        }
    };

    public void closeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTER_VIEW_CLOSE_ACTION);
        registerReceiver(closerReciver, filter);
    }
}
