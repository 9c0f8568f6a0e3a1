/*
 * Hosts three tab pages (recommend, category, score) in a ViewPager and keeps the tab views and
 * the pager in step both ways. Tapping a tab moves the pager, and selecting a page marks the
 * matching tab. The three child fragments are created fresh in each onActivityCreated and served
 * to the pager by index.
 */
package com.prisanex.ccas.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ui.widget.FragmentPagerAdapter;

/**
 * <p/>
 * 主界面的内容
 *
 */
public class MainBodyFragment extends BaseFragment implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = "MainBodyFragment";

    private Fragment recommendFragment;
    private Fragment categoryFragment;
    private Fragment scoreFragment;

    private View tagRecommend;
    private View tagCategory;
    private View tagScore;

    private ViewPager viewPager;

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_main_body;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 状态恢复时移除已恢复的子Fragment
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commit();
        }

        recommendFragment = new MainRecommendFragment();
        categoryFragment = new MainCategoryFragment();
        scoreFragment = new MainScoreFragment();

        // Click
        tagRecommend = findViewById(R.id.main_tag_recommend);
        tagRecommend.setOnClickListener(this);
        tagCategory = findViewById(R.id.main_tag_category);
        tagCategory.setOnClickListener(this);
        tagScore = findViewById(R.id.main_tag_score);
        tagScore.setOnClickListener(this);

        // 页面
        viewPager = (ViewPager) findViewById(R.id.main_body_page);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new MainAdapter(getChildFragmentManager()));
        // Called by hand because setting the adapter does not report the first page, so without it
        // no tab would start selected.
        onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tag_recommend:
                // Tab indexes 0, 1 and 2 must match the order in MainAdapter.getItem.
                viewPager.setCurrentItem(0);
                break;
            case R.id.main_tag_category:
                viewPager.setCurrentItem(1);
                break;
            case R.id.main_tag_score:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 0 to 2 leave the tab states unchanged.
        switch (position) {
            case 0:
                tagRecommend.setSelected(true);
                tagCategory.setSelected(false);
                tagScore.setSelected(false);
                break;
            case 1:
                tagRecommend.setSelected(false);
                tagCategory.setSelected(true);
                tagScore.setSelected(false);
                break;
            case 2:
                tagRecommend.setSelected(false);
                tagCategory.setSelected(false);
                tagScore.setSelected(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * An inner class, so it reads the outer fragment fields set in onActivityCreated.
     */
    class MainAdapter extends FragmentPagerAdapter {

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Recommend, category and score: one page per tab.
            return 3;
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment;
            // Any index other than 1 or 2, including 0, returns the recommend fragment.
            switch (index) {
                case 1:
                    fragment = categoryFragment;
                    break;
                case 2:
                    fragment = scoreFragment;
                    break;
                default:
                    fragment = recommendFragment;
                    break;
            }
            return fragment;
        }

    }
}
