/*
 * Serves as a menu screen. The title's left button closes the hosting activity. Each of the three
 * list items hides this fragment and adds a feedback, FAQ or about fragment into
 * fragment_container, recording the transaction on the back stack so that Back pops it and brings
 * this menu back.
 */
package com.prisanex.ccas.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.prisanex.ccas.R;

public class MoreListFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "MoreListFragment";

	@Override
	protected String getFragmentName() {
		return TAG;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_more_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		findViewById(R.id.more_item_feedback).setOnClickListener(this);
		findViewById(R.id.more_item_faq).setOnClickListener(this);
		findViewById(R.id.more_item_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction;

		switch (v.getId()) {
		case R.id.title_btn_left:
			getActivity().finish();

			break;
		case R.id.more_item_feedback:
			transaction = getFragmentManager().beginTransaction();
			// Hiding instead of replacing keeps this fragment's view and state in place, and
			// popping the back-stack entry undoes both the hide and the add.
			transaction.hide(this);
			transaction.add(R.id.fragment_container, new MoreFeedbackFragment());
			// The null name is enough here because entries are only ever popped in order, never
			// looked up by name.
			transaction.addToBackStack(null);
			transaction.commit();

			break;
		case R.id.more_item_faq:
			transaction = getFragmentManager().beginTransaction();
			transaction.hide(this);
			transaction.add(R.id.fragment_container, new MoreFAQFragment());
			transaction.addToBackStack(null);
			transaction.commit();

			break;
		case R.id.more_item_about:
			transaction = getFragmentManager().beginTransaction();
			transaction.hide(this);
			transaction.add(R.id.fragment_container, new MoreAboutFragment());
			transaction.addToBackStack(null);
			transaction.commit();

			break;
		default:
			break;
		}
	}

}
