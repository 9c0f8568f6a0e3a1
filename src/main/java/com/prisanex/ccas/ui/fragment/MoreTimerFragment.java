/*
 * Lets the user pick how often the wallpaper timer fires, using two parallel string arrays: the
 * labels shown in the SelectListView and the matching numeric config values, index by index. On
 * creation the stored config is looked up in the config array to preselect its row. Each selection
 * change rewrites the description text. Saving parses the selected value, stores it through
 * SystemDAO, notifies WallpaperService only if the value changed, and closes the activity.
 */
package com.prisanex.ccas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.service.WallpaperService;
import com.prisanex.ccas.ui.widget.SelectListView;

import java.util.ArrayList;

public class MoreTimerFragment extends BaseFragment implements View.OnClickListener,
		SelectListView.OnSelectionChangeListener {
	public static final String TAG = "MoreTimerFragment";

	// Variable
	private String[] optionList;
	/**
	 * Must match optionList in length and order: entry i is parsed as a long and is the value
	 * saved when row i is selected.
	 */
	private String[] configList;

	// View
	private TextView textDate;
	private View btnSaving;
	private SelectListView selectListView;

	@Override
	protected String getFragmentName() {
		return TAG;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_more_timer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		optionList = getResources().getStringArray(R.array.more_timer_list);
		configList = getResources().getStringArray(R.array.more_timer_config);
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		findViewById(R.id.timer_btn_save).setOnClickListener(this);

		// The saving indicator stays hidden until the save button is tapped, when the two swap
		// places.
		btnSaving = findViewById(R.id.timer_btn_saving);
		btnSaving.setVisibility(View.INVISIBLE);

		textDate = (TextView) findViewById(R.id.more_timer_date);

		selectListView = (SelectListView) findViewById(R.id.more_timer_select_list);
		selectListView.setOnSelectionChangeListener(this);
		selectListView.setData(getData());

		long config = SystemDAO.getInstance().getTimerConfig();
		// If the stored value matches no entry, no row is preselected; every entry is parsed here,
		// so a non-numeric entry throws NumberFormatException.
		for (int i = 0; i < configList.length; i++) {
			if (config == Long.parseLong(configList[i])) {
				selectListView.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Copies the label array into the list type that SelectListView.setData takes.
	 */
	private ArrayList<String> getData() {
		ArrayList<String> data = new ArrayList<String>();
		for (String option : optionList) {
			data.add(option);
		}
		return data;
	}

	@Override
	public void onSelectionChange(int position) {
		// Row 0 gets its own fixed stop text; any other row formats its label into the repeat
		// message.
		if (position == 0) {
			textDate.setText(R.string.more_text_stop_timer);
		} else {
			textDate.setText(getString(R.string.more_text_every_timer, optionList[position]));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			getActivity().finish();
			break;
		case R.id.timer_btn_save:
			// Hides the tapped save button and shows the saving indicator for the short time
			// before the activity finishes.
			v.setVisibility(View.INVISIBLE);
			btnSaving.setVisibility(View.VISIBLE);

			long lastConfig = SystemDAO.getInstance().getTimerConfig();
			// The selected row index is used directly as an index into configList, which relies on
			// both arrays lining up.
			long currentConfig = Long.parseLong(configList[selectListView.getSelection()]);
			SystemDAO.getInstance().setTimerConfig(currentConfig);

			// The service is started with the change action only when the interval differs, so
			// saving the same value just closes the screen.
			if (lastConfig != currentConfig) {
				Intent intent = new Intent(getActivity(), WallpaperService.class);
				intent.setAction("INTENT_TIMER_CONFIG_CHANGE");
				getActivity().startService(intent);
			}

			getActivity().finish();

			break;
		default:
			break;
		}
	}

}
