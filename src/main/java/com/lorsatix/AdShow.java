package com.lorsatix;

import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * One feed ad of the wallpaper list: the ad, the layout it was shown in, and its display state.
 */
public class AdShow {
	/** Set once the ad was clicked; the list then stops showing it. */
	public boolean isShowed;
	public boolean isShowFeedBack;
	/**
	 * The ad as the SDK returned it; the other fields track how it was shown.
	 */
	public ZZAdEntity ad;
	public RelativeLayout adContainer;
}
