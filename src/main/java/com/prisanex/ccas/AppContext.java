package com.prisanex.ccas;

import android.app.Application;
import android.content.Context;

import com.prisanex.ccas.util.EXPORT;
import com.zz.sdk.core.DspAdApi;

/**
 * The Application: holds the context that the DAOs and utilities read, and starts the ad SDK and
 * the data export receiver.
 */
public class AppContext extends Application {

    /**
     * Null until attachBaseContext runs.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Set here rather than in onCreate, so classes that read the context in their static
     * initialisers (SystemUtils, LOG, ...) find it even when they load during the start.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The Application itself, so the stored context lives as long as the process and holds no
        // activity.
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DspAdApi.init(this);
        EXPORT.init(this);
    }
}
