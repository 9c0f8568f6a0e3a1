package com.prisanex.ccas.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragment-hosting activities (the splash screen is a plain Activity).
 */
public abstract class BaseActivity extends FragmentActivity {
}
