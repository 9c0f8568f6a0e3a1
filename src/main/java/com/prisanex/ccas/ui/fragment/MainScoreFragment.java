/*
 * Gives BaseFragment this fragment's name and its score layout resource, and adds no behavior of
 * its own.
 */
package com.prisanex.ccas.ui.fragment;

import com.prisanex.ccas.R;

public class MainScoreFragment extends BaseFragment {

    public static final String TAG = "MainScoreFragment";

    /**
     * 获取当前Fragment对应的名称
     *
     * @return Fragment对应的名称
     */
    @Override
    protected String getFragmentName() {
        return TAG;
    }

    /**
     * 获取当前Fragment对应的布局文件
     *
     * @return Fragment对应的布局文件
     */
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_main_score;
    }
}
