/*
 * Shows a full-screen splash that counts down from six seconds, may load a splash ad into an
 * overlay container, and finishes itself when the countdown ends or a close broadcast arrives.
 * onCreate registers the close receiver, copies a manifest meta-data value into an SDK constant,
 * starts a background public-IP lookup, captures the WebView user agent, builds the views and
 * starts a timeout chain. Two self-reposting one-second Handler chains, autoMainScreen from
 * onResume and timeOut from onCreate, stop while paused and both end in jumpNextActivity, whose
 * isToMain flag makes the finish happen once. The static fields UA, IP and splashScreenActivity
 * expose values to other code.
 */
package com.prisanex.ccas.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorsatix.DspShowManager;
import com.lorsatix.Logger;
import com.lorsatix.RequestManager;
import com.lorsatix.ScreenOnView;
import com.prisanex.ccas.R;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.Constants;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity implements DspAdApi.ICallback, View.OnClickListener {

    /**
     * Set in onCreate to the latest instance; being static, it keeps referring to that activity
     * after it finishes until another instance replaces it.
     */
    public static SplashScreenActivity splashScreenActivity;
    /**
     * Passed to setResult in onCreate, so the caller receives 1109 however this activity finishes.
     */
    public final static int RESULT_CODE = 1109;
    /**
     * 跳过
     */
    private int skipSeconds = 6;
    /**
     * 是否暂停
     */
    boolean isOnPause = false;
    /**
     * 自动进入主界面
     */
    boolean isToMain = false;
    /**
     * UA
     */
    public static String UA = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 4 Build/MOB31K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.106 Mobile Safari/537.36";
    /**
     * Countdown overlay whose getSkipTxt label is rewritten on every tick; requestAd brings it in
     * front of the ad container.
     */
    private ScreenOnView contentView;
    private RelativeLayout rootView;

    /**
     * Starts as the local host address from DeviceUtils at class load and is replaced by the "ip"
     * field of getIP's response when that request succeeds.
     */
    public static String IP = DeviceUtils.getHostIP();

    /**
     * Any broadcast with this action ends the splash through closerReciver and jumpNextActivity.
     */
    public static String INTER_VIEW_CLOSE_ACTION = "com.action.CLOSE_INTER_VIEW";

    /**
     * Created during construction with no looper argument, so it handles messages on the main
     * thread. container is assigned only in requestAd; this handler shows rootView and whitens the
     * ad container after onSuccess reports a splash ad.
     */
    Handler jumHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
                container.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered here before super.onCreate and unregistered in onDestroy.
        closeReceiver();
        chuangeRequestPackage();
        splashScreenActivity = this;
        getIP();
        // 获取UA
        WebView wb = new WebView(this);
        // A throwaway WebView supplies the device's real browser user agent, replacing the
        // hard-coded default in UA.
        String userAgent = wb.getSettings().getUserAgentString();
        UA = userAgent;
        super.onCreate(savedInstanceState);
        setMainView();
        // 超时后跳转
        timeOut();
        DspAdApi.onPolling();
        // Setting the result this early makes it apply on every path to finish().
        setResult(RESULT_CODE);
    }

    /**
     * Reads the "xxpad_screen" entry of the application's manifest meta-data into
     * Constants.SDK_PLUGIN_PACKAGENAME; if the package lookup throws, the constant keeps its
     * previous value.
     */
    private void chuangeRequestPackage(){
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String packageForLokr = appInfo.metaData.getString("xxpad_screen");
            Constants.SDK_PLUGIN_PACKAGENAME = packageForLokr;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * rootView fills the screen with the introduce_body_00 background and holds contentView at
     * full size; requestAd later adds the ad container to this same rootView.
     */
    private void setMainView() {
        /**
         * 布局
         */
        rootView = new RelativeLayout(this);
        rootView.setBackgroundResource(R.drawable.introduce_body_00);
        // The same params object is copied for contentView, so both views match the parent in
        // width and height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        // 跳过倒计时
        contentView = new ScreenOnView(this);
        rootView.addView(contentView, new RelativeLayout.LayoutParams(params));
        this.setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets the new chain run; onPause and onStop set it again, and a tick
        // that sees it returns without reposting.
        isOnPause = false;
        /*
		 *调用当前Activity时，开启跳过计数
		 */
        try {
            if (!isOnPause) {
                // Each resume posts a fresh countdown chain starting from the current skipSeconds
                // value.
                autoMainScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
    }

    /**
     * Trace: skipSeconds starts at 6; the first tick after one second makes it 5, shows "跳过5秒",
     * reposts and, only at 5, asks DspShowManager whether type 3 may show and, if so, requests the
     * ad. Ticks continue down to 1, and the tick reaching 0 calls jumpNextActivity, about six
     * seconds of unpaused time after resume. Reposting before the ad request keeps the one-second
     * cadence regardless of how long requestAd takes.
     */
    private void autoMainScreen() {
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          // Returning without reposting ends this chain; onResume
                                          // starts another.
                                          if (isOnPause) {
                                              return;
                                          }
                                          skipSeconds--;
                                          if (skipSeconds > 0) {
                                              try {
                                                  contentView.getSkipTxt().setText("跳过" + skipSeconds + "秒");
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }
                                              autoMainScreen();
                                              if(skipSeconds == 5){
                                                  if(DspShowManager.getInstance(SplashScreenActivity.this).show(3)){
                                                      requestAd();
                                                      Logger.e("开始请求开屏广告");
                                                  }
                                              }
                                          } else {
                                              jumpNextActivity();
                                          }
                                      }
                                  }, 1000
        );
    }


    /**
     * isToMain makes the upload flag reset and finish() happen once, even when the countdown, the
     * timeout and the close broadcast all arrive.
     */
    private void jumpNextActivity() {
        try {
            if (!isToMain) {
                DspAdManager.getInstance().canUpload = false;
                finish();
                isToMain = true;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Consumes Back presses so the splash cannot be dismissed early; every other key gets the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads an asset image and, when the name contains ".9.", wraps it as a NinePatchDrawable if
     * the bitmap carries a valid nine-patch chunk, otherwise as a plain BitmapDrawable.
     */
    public static Drawable getDrawableByAssets(Context context, String fileName) {

        Bitmap bitmap = null;
        Drawable drawable = null;

        bitmap = getAssetsBitmap(context, fileName);

        // indexOf must be greater than 0, so a name beginning with ".9." is treated as a plain
        // image.
        if (fileName.indexOf(".9.") > 0) {

            byte[] chunk = bitmap.getNinePatchChunk();
            boolean bResult = NinePatch.isNinePatchChunk(chunk);

            Resources res = context.getResources();
            if (bResult) {
                Rect rect = new Rect();
                // The empty Rect gives the nine-patch zero padding.
                drawable = new NinePatchDrawable(res, bitmap, chunk, rect, fileName);
            } else {
                drawable = new BitmapDrawable(res, bitmap);
            }
        } else {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

    /**
     * Returns null when context or fileName is null or the asset cannot be opened; decodeStream
     * also yields null for data it cannot decode.
     */
    public static Bitmap getAssetsBitmap(Context context, String fileName) {
        Bitmap image = null;

        if (context != null && fileName != null) {
            try {
                InputStream is = context.getResources().getAssets().open(fileName);
                image = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return image;
    }

    /**
     * 广告View
     */
    private RelativeLayout container;

    /**
     * 请求广告
     */
    public void requestAd() {
        //容器
        container = new RelativeLayout(this);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        // container is added after contentView, so bringToFront is needed to keep the countdown
        // drawn above the ad.
        rootView.addView(container);
        contentView.bringToFront();
        this.setContentView(rootView);
        // Type 3 matches the dspType that onSuccess checks before revealing the ad; this activity
        // receives the callbacks.
        RequestManager.commonRequest(3, container, this);
    }

    /**
     * Separate six-tick budget for timeOut, started in onCreate rather than onResume.
     */
    int timeOutSeconds = 6;

    /**
     * 倒计时结束后进入下一页
     */
    public void timeOut() {
        // Each tick decrements timeOutSeconds; it reposts only while the count stays above zero
        // and isToMain is still false, and the tick reaching 0 calls jumpNextActivity. Example:
        // with no pauses, the sixth tick, about six seconds after onCreate, finishes the activity.
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          if (isOnPause) {
                                              return;
                                          }
                                          timeOutSeconds--;
                                          if (timeOutSeconds > 0) {
                                              if (!isToMain) {
                                                  timeOut();
                                              }
                                          } else {
                                              jumpNextActivity();
                                          }
                                      }
                                  }, 1000
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from unregistering are caught and printed so destruction continues.
            unregisterReceiver(closerReciver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String s, Bundle bundle) {
        // Only a bundle carrying a ZZAdEntity with dspType 3 reveals the ad; the view change goes
        // through jumHandler so it runs on the main thread.
        if(bundle != null){
            ZZAdEntity zzAdEntity = (ZZAdEntity) bundle.getSerializable("zzAdEntity");
            if(zzAdEntity != null){
                if(zzAdEntity.getDspType() == 3){
                    Logger.e("<展示开屏> 广告:   getDspType:" + zzAdEntity.getDspType());
                    jumHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    @Override
    public void onFail(String s, Bundle bundle) {

    }

    /**
     * On ThreadExecutorProxy, posts a JSON body with the IMEI, IMSI, mid, app id and a fixed
     * version string to the config endpoint. A JSONObject response replaces IP with its "ip"
     * field, which optString turns into an empty string when absent; failures and exceptions are
     * only logged, leaving IP unchanged.
     */
    public void getIP() {
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                // 配置公网IP

                String ipUrl = "https://config.example/domain/domainConfig.do";


                JSONObject object = new JSONObject();
                try {
                    object.put("imei", ZZHttpParameUtils.getIMEI(SplashScreenActivity.this));
                    object.put("imsi", ZZHttpParameUtils.getIMSI(SplashScreenActivity.this));
                    object.put("mid", ZZHttpParameUtils.getMId(SplashScreenActivity.this));
                    object.put("appid", ZZHttpParameUtils.getAppId(SplashScreenActivity.this));
                    object.put("version", "2.3.9");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 参数
                String httpParame = StringUtils.toString(object);

                String httpUrl = ipUrl;
                LogUtils.i("DSP_CONFIG", "<DSP配置>DSP配置信息请求链接["
                        + httpUrl + "], 参数::->" + httpParame);
                // 请求配置DSP信息
                ZZHttpRequestUtils.sendAGHttpRequestForPost(SplashScreenActivity.this, null,
                        httpUrl, httpParame, new ZZHttpRequestUtils.HttpRequestCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                if(object != null){
                                    if(object instanceof JSONObject){
                                        try {
                                            JSONObject jsonObject = (JSONObject) object;
                                            IP = jsonObject.optString("ip");
                                            Logger.e("[配置公网IP onSuccess]  " + IP);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFailed(Object o) {
                                Logger.e("[配置公网IP onFailed]  " + o);
                            }

                            @Override
                            public void onException(String s) {
                                Logger.e("[配置公网IP onException]  " + s);
                            }
                        });

            }
        });
    }

    /**
     * Any matching broadcast ends the splash, sharing jumpNextActivity's run-once guard with both
     * countdowns.
     */
    BroadcastReceiver closerReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            jumpNextActivity();
        }
    };

    /**
     * Registers closerReciver for INTER_VIEW_CLOSE_ACTION only; onCreate calls it first.
     */
    public void closeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTER_VIEW_CLOSE_ACTION);
        registerReceiver(closerReciver, intentFilter);
    }
}
