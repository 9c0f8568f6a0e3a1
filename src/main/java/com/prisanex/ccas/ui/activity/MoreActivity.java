/*
 * Hosts one fragment from the "more" section, chosen by the launching intent's action:
 * MoreTimerFragment when the action equals its simple class name, and MoreListFragment for any
 * other action, including none.
 */
package com.prisanex.ccas.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ui.fragment.MoreListFragment;
import com.prisanex.ccas.ui.fragment.MoreTimerFragment;

public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the fragment it already had.
        if (savedInstanceState == null) {
            String fragName = getIntent().getAction();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (MoreTimerFragment.class.getSimpleName().equals(fragName)) {
                transaction.add(R.id.fragment_container, new MoreTimerFragment());
            } else {
                transaction.add(R.id.fragment_container, new MoreListFragment());
            }
            transaction.commit();
        }
    }
}
