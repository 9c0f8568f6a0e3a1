/*
 * Abstract base for an ad view that owns a RelativeLayout container, records touch coordinates and
 * reports shows, clicks and closes through StatisticsUtils and DspAdManager. showAdView stores the
 * entity and hands off to the subclass's updateView, and show attaches the container with an ad
 * label to a host layout and uploads a show event. setClickAdEvent wires views so that onTouch
 * fills the coordinate map before the click listener runs actionBtnClick, which scales relative
 * coordinates, closes the view unless dspType is 4 and passes the map to DspAdManager.clickAd. The
 * Context always comes from the DspAdManager singleton, and the constructor already needs it.
 */
package com.zz.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.Logger;
import com.prisanex.ccas.R;
import com.prisanex.ccas.ui.activity.MainActivity;
import com.prisanex.ccas.ui.activity.SplashScreenActivity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.ssp.SSPManager;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;
import com.zz.sdk.framework.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类功能描述:基本控件类
 */
public abstract class BaseMainView implements View.OnTouchListener
{

    /** 广告信息 */
    public ZZAdEntity mZZAdEntity;

    /**
     * Optional label hidden by close when non-null.
     */
    public TextView adTextView;

    public TextView adTextView2;

    /**
     * Optional view that close hides when non-null.
     */
    public RelativeLayout activityInertView;

    public static final boolean IS_COLOSE_RIGHT = true;

    /** 点击坐标信息 */
    private Map<String, Integer> mClickCoordinatesMap = null;

    /**
     * Size given to the container's layout params in show and returned by getWidth and getHeight.
     */
    protected int mWidth;
    protected int mHeight;

    /**
     * Container built in initView that show attaches to the host layout; close empties it, and
     * onDestory recycles it and sets it to null.
     */
    protected RelativeLayout mItemLayout;

    /** 展示广告的时间 */
    private long mShowAdTime;

    /**
     * Coordinate map keys: D and U are the down and up points, X and Y the axis, A the raw screen
     * value and R the value relative to the ad view.
     */
    public static final String DX_A = "DX_A";
    public static final String DY_A = "DY_A";
    public static final String UX_A = "UX_A";
    public static final String UY_A = "UY_A";
    public static final String DX_R = "DX_R";
    public static final String DY_R = "DY_R";
    public static final String UX_R = "UX_R";
    public static final String UY_R = "UY_R";

    /**
     * Builds the container right away, so getContext must already return a usable Context.
     */
    public BaseMainView(int position)
    {
        initView(position);
    }

    /**
     * position goes to setGravity, so it is a Gravity flag value for placing the container's
     * children.
     */
    protected void initView(int position)
    {
        mItemLayout = new RelativeLayout(getContext());
        mItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mItemLayout.setGravity(position);

    }

    /* 记录按下和抬起时的点击坐标 */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only down, up and cancel are recorded; moves fall to the default branch and are ignored.
        switch (event.getAction())
        {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Raw values are screen-absolute, getX and getY are relative to v, and floatToInt
                // falls back to 0.
                int absoluteX = StringUtils.floatToInt(event.getRawX(), 0);
                int absoluteY = StringUtils.floatToInt(event.getRawY(), 0);

                int relativeX = StringUtils.floatToInt(event.getX(), 0);
                int relativeY = StringUtils.floatToInt(event.getY(), 0);

                // When the tag holds a view (setClickAdEvent sets it), relative values are
                // recomputed against that view's screen position, e.g. raw (300, 800) with the tag
                // at (100, 500) gives (200, 300).
                if (v.getTag() != null && v.getTag() instanceof View)
                {
                    int[] location = new int[2];
                    try
                    {
                        ((View) v.getTag()).getLocationOnScreen(location);
                    }
                    catch (Throwable e)
                    {
                        if (e != null)
                        {
                            LogUtils.printStackTrace(e);
                        }
                    }
                    // A location of (0, 0), which is also what remains if getLocationOnScreen
                    // throws, is treated as unknown, so the getX and getY values are kept.
                    if (location[0] > 0 || location[1] > 0)
                    {
                        relativeX = absoluteX - location[0];
                        relativeY = absoluteY - location[1];
                    }
                }

                // A down starts a fresh record by clearing the previous gesture's keys; up or
                // cancel adds the up keys only if a map already exists.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (mClickCoordinatesMap == null)
                    {
                        mClickCoordinatesMap = new HashMap<>();
                    }
                    else
                    {
                        mClickCoordinatesMap.clear();
                    }
                    mClickCoordinatesMap.put(DX_A, absoluteX);
                    mClickCoordinatesMap.put(DY_A, absoluteY);

                    mClickCoordinatesMap.put(DX_R, relativeX);
                    mClickCoordinatesMap.put(DY_R, relativeY);
                }
                else
                {
                    if (mClickCoordinatesMap != null)
                    {
                        mClickCoordinatesMap.put(UX_A, absoluteX);
                        mClickCoordinatesMap.put(UY_A, absoluteY);

                        mClickCoordinatesMap.put(UX_R, relativeX);
                        mClickCoordinatesMap.put(UY_R, relativeY);
                    }
                    LogUtils.d("DSP", "坐标信息::->" + StatisticsUtils
                            .getOutputCoordinatesInfo(mClickCoordinatesMap));
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the click listener still fires after
        // ACTION_UP.
        return false;
    }

    /**
     * A null entity is only logged; the previous entity and view stay as they were.
     */
    public void showAdView(ZZAdEntity zzAdEntity)
    {
        LogUtils.i("DSP", "<DSP展示>调用展示广告接口展示广告::->"
                + (zzAdEntity != null ? zzAdEntity.toString() : "null"));
        if (zzAdEntity != null)
        {
            mZZAdEntity = zzAdEntity;
            updateView();
        }
    }

    protected abstract void updateView();

    /**
     * Requires showAdView to have set mZZAdEntity, because its dspType is read before the try
     * block.
     */
    protected void show(RelativeLayout layout)
    {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(mWidth, mHeight);
        // Type 1 keeps the default top-left placement; every other type centres the container in
        // the host.
        if (mZZAdEntity.getDspType() != 1) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        mItemLayout.setLayoutParams(params);
        // Any failure while attaching or labelling is swallowed, so a failure before them skips
        // the show timestamp and the show upload.
        try {
            Logger.e("[新框架] 添加广告到界面");
            layout.addView(mItemLayout);

            LinearLayout md51tsLayout = new LinearLayout(getContext());
            md51tsLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The entity is serialized only for the current DSP; otherwise the string stays empty
            // and the substring check below cannot match.
            String jsonStr = "";
            if (SSPManager.isCurrentDsp(mZZAdEntity.getDspId())) {
                jsonStr = ZZAdEntity.generateJsonObject(mZZAdEntity).toString();
            }

            LogUtils.i("DSP", "dspcode ====>>>>"+ mZZAdEntity.getDspCode());

            // Three label styles: text plus a logo image for two DSP codes, a logo image for one
            // DSP id or matching JSON, and otherwise a grey text tag on a translucent background.
            if (mZZAdEntity.getDspCode() != null &&
                    (mZZAdEntity.getDspCode().equals("55") || mZZAdEntity.getDspCode().equals("44"))) {
                // wx广告
                Logger.e("执行旺翔广告标签加载");
                LinearLayout orientation = new LinearLayout(getContext());
                orientation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                orientation.setOrientation(LinearLayout.HORIZONTAL);
                ImageView imageView = new ImageView(getContext());

                imageView.setBackgroundResource(R.drawable.wxadlogo);

                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.parseColor("#cccccc"));
                textView.setText("广告");

                orientation.addView(textView);
                orientation.addView(imageView);

                md51tsLayout.addView(orientation);

            } else if (mZZAdEntity.getDspId().equals("dsp_24332988") || jsonStr.contains("fastapi.net")){
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.ad_logo);
                md51tsLayout.addView(imageView);
            } else {
                TextView view = new TextView(getContext());
                view.setText("广告");
                view.setTextColor(Color.parseColor("#cccccc"));
                view.setBackgroundColor(Color.parseColor("#65000000"));
                md51tsLayout.addView(view);
            }

            // The label sits in the container's bottom-right corner.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            md51tsLayout.setLayoutParams(lp);

            mItemLayout.addView(md51tsLayout);

            // close resets this show time to -1.
            mShowAdTime = System.currentTimeMillis();
            StatisticsUtils.uploadAdShow(getContext(), mZZAdEntity);

            LogUtils.i(
                    "DSP",
                    "<广告展示>展示广告完成, 广告已经展示, 广告信息::->"
                            + mZZAdEntity.toString());
        } catch (Throwable e) {
            // 展示过程中的异常直接忽略
        }

    }

    /**
     * Tagging clickView with adMainView lets onTouch measure against the ad body, and because the
     * touch listener runs before the click listener, the map holds the down and up points when
     * actionBtnClick reads it.
     */
    public void setClickAdEvent(View clickView, final View adMainView, final boolean isActionBtn) {
        if (clickView != null) {
            clickView.setTag(adMainView);
            clickView.setOnTouchListener(this);
            clickView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Non-button views are ignored when the entity disables image clicks; action
                    // buttons always go on.
                    if (!isActionBtn
                            && mZZAdEntity != null
                            && !mZZAdEntity.isImgEnableClick())
                    {
                        LogUtils.e("DSP", "<点击>点击的广告不响应点击事件, 广告信息::->" + mZZAdEntity.toString());
                        return;
                    }
                    actionBtnClick();

                    // Type 3 also finishes the splash activity through its static reference, and
                    // any exception there is only logged.
                    if (mZZAdEntity.getDspType() == 3) {
                        try {
                            SplashScreenActivity.splashScreenActivity.finish();
                        } catch (Exception e) {
                            LogUtils.e("DSP", "<点击>  关闭开屏界面失败"+e.getMessage());
                        }

                    }
                }
            });
        }
    }

    /**
     * html按钮点击
     */
    public void actionBtnClickForHtml(String action)
    {
        // Types 3 and 4 update the download URL and the others the detail URL; an empty URL takes
        // any action string, while a set one is replaced only if isHttpUrl accepts the action.
        // actionBtnClick runs in every case, even with no entity or an empty action.
        if (mZZAdEntity != null && !TextUtils.isEmpty(action))
        {
            if (mZZAdEntity.getActionType() == 3
                    || mZZAdEntity.getActionType() == 4)
            {

                if (TextUtils.isEmpty(mZZAdEntity.getDownloadUrl())
                        || (!TextUtils.isEmpty(mZZAdEntity.getDownloadUrl()) && StringUtils.isHttpUrl(action)))
                {
                    mZZAdEntity.setDownloadUrl(action);
                }
            }
            else
            {
                if (TextUtils.isEmpty(mZZAdEntity.getDetailUrl())
                        || (!TextUtils.isEmpty(mZZAdEntity.getDetailUrl()) && StringUtils.isHttpUrl(action)))
                {
                    mZZAdEntity.setDetailUrl(action);
                }
            }
        }

        actionBtnClick();

    }

    private void actionBtnClick()
    {
        // With no entity or action type 0 there is nothing to do, so there is no close and no
        // click upload.
        if (mZZAdEntity == null || mZZAdEntity.getActionType() == 0)
        {
            LogUtils.e("DSP", "<DSP点击>点击广告成功, 广告位无动作类型["
                    + (mZZAdEntity != null ? mZZAdEntity.getActionType() : "null") + "]广告或ZZAdEntity为空, 不做响应处理.");
            return;
        }

        // 宽度缩放比介于0和1之间时按缩放比换算相对坐标
        boolean isConvertCoordinates = false;

        // Scaling needs a recorded map and a width scale strictly between 0 and 1; the height
        // scale is then used with no range check of its own.
        if (mClickCoordinatesMap != null
                && mZZAdEntity.getWidthZoomScale() > 0.0F
                && mZZAdEntity.getWidthZoomScale() < 1.0F)
        {
            isConvertCoordinates = true;
        }

        LogUtils.i("DSP", "<DSP点击>点击广告区域, 坐标(换算前--是否换算["
                + isConvertCoordinates + ", "
                + mZZAdEntity.getWidthZoomScale() + "])信息::->"
                + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));

        if (isConvertCoordinates)
        {
            try
            {
                // Each relative key is multiplied by its axis scale, with the old value as the
                // floatToInt fallback, and a result of 0 or less keeps the old value, e.g. DX_R
                // 200 with width scale 0.5 becomes 100. A missing key unboxes null and throws,
                // which the catch logs, leaving keys scaled before it changed.
                float coord = mClickCoordinatesMap.get(DX_R);
                int result = StringUtils.floatToInt(mZZAdEntity.getWidthZoomScale() * coord,
                        mClickCoordinatesMap.get(DX_R));
                if (result > 0)
                {
                    mClickCoordinatesMap.put(DX_R, result);
                }
                coord = mClickCoordinatesMap.get(DY_R);
                result = StringUtils.floatToInt(mZZAdEntity.getHeightZoomScale() * coord,
                        mClickCoordinatesMap.get(DY_R));
                if (result > 0)
                {
                    mClickCoordinatesMap.put(DY_R, result);
                }

                coord = mClickCoordinatesMap.get(UX_R);
                result = StringUtils.floatToInt(mZZAdEntity.getWidthZoomScale() * coord,
                        mClickCoordinatesMap.get(UX_R));
                if (result > 0)
                {
                    mClickCoordinatesMap.put(UX_R, result);
                }
                coord = mClickCoordinatesMap.get(UY_R);
                result = StringUtils.floatToInt(mZZAdEntity.getHeightZoomScale() * coord,
                        mClickCoordinatesMap.get(UY_R));
                if (result > 0)
                {
                    mClickCoordinatesMap.put(UY_R, result);
                }

                LogUtils.i("DSP", "<DSP点击>点击广告区域, 坐标(换算后, 宽度缩放比["
                        + mZZAdEntity.getWidthZoomScale() + "], 高度缩放比["
                        + mZZAdEntity.getHeightZoomScale() + "])信息::->"
                        + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));
            }
            catch (Throwable e)
            {
                LogUtils.u("DSP", "<DSP点击>按照缩放比例["
                                + mZZAdEntity.getWidthZoomScale() + ", "
                                + mZZAdEntity.getHeightZoomScale() + "]换算坐标异常.",
                        e);
            }
        }

        // Type 4 stays on screen after a click; other types close first, then the click is
        // reported with the possibly scaled coordinates.
        if (mZZAdEntity.getDspType() != 4) {
           close();
        }
        DspAdManager.clickAd(mZZAdEntity, mClickCoordinatesMap);

    }

    /**
     * 设置关闭按钮
     */
    public void setClickCloseEvent(View close)
    {

        // Type 2 gets no close button; otherwise a tap uploads a cancel event and then calls
        // close, which uploads an auto-cancel as well.
        if (mZZAdEntity != null && mZZAdEntity.getDspType() == 2)
        {
            if (close != null)
            {
                close.setVisibility(View.GONE);
            }
        } else if (close != null) {
            close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    StatisticsUtils.uploadCancel(getContext(), mZZAdEntity);
                    close();
                }
            });
        }



    }

    /**
     * 屏幕监听
     */
    public void onActionReceiver(BroadcastReceiver receiver, Intent intent)
    {
        // Only ACTION_CLOSE_SYSTEM_DIALOGS with reason recentapps or homekey counts as leaving the
        // screen.
        String action = intent != null ? intent.getAction() : null;

        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
        {
            String reason = intent.getStringExtra("reason");
            if (reason != null)
            {
                if ("recentapps".equals(reason) || "homekey".equals(reason))
                {
                    onHomeKeyDown();
                }
            }
        }
    }


    /**
     * 处理home键返回处理
     */
    private void onHomeKeyDown()
    {
        // Reads the entity's group type, so an ad must have been shown before this runs.
        LogUtils.d("DSP", "<Home>点击Home键.");

        /** 非桌面广告 */
        if (!isLauncherAd(mZZAdEntity.getGroupType()))
        {
            close();
        }
    }

    /**
     * Launcher类型广告
     */
    private boolean isLauncherAd(int groupType)
    {
        // Group types 22 and 26 count as launcher ads, and no other value does.
        boolean isLauncher = false;
        switch (groupType)
        {
            case 22:
            case 26:
                isLauncher = true;
                break;
            default:
                break;
        }
        return isLauncher;
    }

    /**
     * Every Context use goes through the manager singleton, so its init must run before any view
     * is built.
     */
    public Context getContext()
    {
        return DspAdManager.getInstance().getContext();
    }

    /** 移除该view */
    public void close() {

        // Hides the optional views, broadcasts the close action to the host, marks the ad as no
        // longer shown with -1, uploads an auto-cancel and empties the container. Each call
        // repeats the broadcast and the upload.
        if (adTextView != null){
            adTextView.setVisibility(View.GONE);
        }
        if (adTextView2 != null){
            adTextView2.setVisibility(View.GONE);
        }
        if (activityInertView != null){
            activityInertView.setVisibility(View.GONE);
        }

        getContext().sendBroadcast(new Intent(MainActivity.INTER_VIEW_CLOSE_ACTION));

        mShowAdTime = -1;


        StatisticsUtils.uploadAutoCancel(getContext(), mZZAdEntity);

        if (mItemLayout != null)
        {

            mItemLayout.clearAnimation();
            mItemLayout.clearFocus();
            mItemLayout.destroyDrawingCache();
            mItemLayout.removeAllViews();
        }
    }

    public void onDestory()
    {

        // After this the container is null, so show cannot run again on this instance.
        close();
        ViewUtils.recycle(mItemLayout);
        mItemLayout = null;
    }

    public ZZAdEntity getZZAdEntity()
    {
        return mZZAdEntity;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }
}
