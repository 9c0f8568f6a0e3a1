/*
 * Passes an ad request for a source type into a layout through DspAdApi; while
 * IS_AD_REQUEST_TRIGGER is false, nothing happens.
 */
package com.lorsatix;

import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdApi;

import java.util.Random;

public class RequestManager {
	public static boolean IS_AD_REQUEST_TRIGGER = true;
    public static Random random = new Random(System.currentTimeMillis());

	public static void commonRequest(int dsptype,RelativeLayout view,DspAdApi.ICallback callback){
        if(IS_AD_REQUEST_TRIGGER){
            DspAdApi.showAd(view, 0, 0L, dsptype, callback);
        }
    }
}
