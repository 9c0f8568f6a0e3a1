/*
 * Hosts one login fragment, chosen by the launching intent's action: LoginInfoFragment when the
 * action equals its simple class name, and LoginPhoneFragment for any other action, including
 * none.
 */
package com.prisanex.ccas.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ui.fragment.LoginInfoFragment;
import com.prisanex.ccas.ui.fragment.LoginPhoneFragment;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the fragment it already had.
        if (savedInstanceState == null) {
            String fragName = getIntent().getAction();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (LoginInfoFragment.class.getSimpleName().equals(fragName)) {
                transaction.add(R.id.fragment_container, new LoginInfoFragment());
            } else {
                transaction.add(R.id.fragment_container, new LoginPhoneFragment());
            }
            transaction.commit();
        }
    }
}
