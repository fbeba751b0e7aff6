/*
 * Shows two favourite lists, gifts and strategies, as pages of a ViewPager with a tab indicator,
 * and runs a shared edit mode over whichever page is current. The activity owns the edit, cancel,
 * select-all and delete controls and forwards each action to the current page's fragment, chosen
 * by currentPage. The fragments report their selection back through onSelectionChanged. Entering
 * edit mode locks paging and the tabs, so currentPage cannot change until editing ends, and the
 * back key then leaves edit mode instead of closing. onCreate must run bindViews, initData and
 * setupListeners in that order.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.tracker.Analytics;
import com.ixravex.app1.Fragment.FavourFragment;
import com.ixravex.app1.Fragment.FavouriteFragment;
import com.ixravex.app1.R;
import com.ixravex.app1.View.CustomViewPager;
import com.ixravex.app1.View.MyTabPageIndicator;

import java.util.ArrayList;

public class MyFavouriteActivity extends BaseFragmentActivity implements FavourFragment.SelectionListener {

    private MyTabPageIndicator tabIndicator;
    private CustomViewPager viewPager;
    private LinearLayout backLayout;
    private LinearLayout editLayout;
    private TextView cancelView;
    private TextView deleteView;
    private RelativeLayout bottomLayout;
    private CheckBox selectAllBox;

    private FavourFragment giftListFragment;
    private FavouriteFragment strategyListFragment;
    /**
     * Index of the page shown: 0 for gifts and any other value for strategies; the page change
     * callback updates it.
     */
    private int currentPage = 0;

    /**
     * True between enterEditMode and exitEditMode; it blocks the back layout and redirects the
     * back key.
     */
    private boolean editing = false;
    /**
     * Set just before the select-all box is unchecked programmatically, so its listener skips the
     * clear-all it would otherwise run; the listener resets the flag on that single call.
     */
    private boolean ignoreCheckChange = false;

    private void bindViews() {
        tabIndicator = (MyTabPageIndicator)findViewById(R.id.indicator);
        viewPager = (CustomViewPager)findViewById(R.id.pager);
        backLayout = (LinearLayout)findViewById(R.id.homeBack);
        editLayout = (LinearLayout)findViewById(R.id.edit);
        cancelView = (TextView)findViewById(R.id.cancel);
        deleteView = (TextView)findViewById(R.id.delete);
        bottomLayout = (RelativeLayout)findViewById(R.id.bottomLayout);
        selectAllBox = (CheckBox)findViewById(R.id.selectAll);
    }

    /**
     * Titles keyed by page index; the keys must match the order of fragmentList.
     */
    private SparseArray<String> titleArray = new SparseArray<String>();
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private void initData() {
        titleArray.put(0, "收藏的礼品");
        titleArray.put(1, "收藏的攻略");
        giftListFragment = new FavourFragment();
        strategyListFragment = new FavouriteFragment();
        fragmentList.add(giftListFragment);
        fragmentList.add(strategyListFragment);
    }

    private void setupListeners() {
        // The adapter stores the instantiated pages in the fields used by the edit actions, so
        // they refer to the pages being shown.
        pagerAdapter = new FavouritePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setData(titleArray, fragmentList);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.notifyDataSetChanged();
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The analytics label tells the gift page (0) apart from the strategy page.
                Analytics.onEvent(getApplicationContext(), "favor_action", position == 0 ? "faver_gift" : "faver_strategy");
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, the back layout does nothing; the cancel button or the back key
                // must end edit mode first.
                if (editing) {
                    return;
                }
                finish();
            }
        });
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // A programmatic uncheck from onSelectionChanged arrives here once; the flag is
                // cleared and the fragment keeps its remaining selection.
                if (ignoreCheckChange) {
                    ignoreCheckChange = false;
                    return;
                }
                // A user check selects every item on the current page, and a user uncheck clears
                // them all.
                if (isChecked) {
                    if (currentPage == 0) {
                        giftListFragment.selectAll();
                    } else {
                        strategyListFragment.selectAll();
                    }
                } else {
                    if (currentPage == 0) {
                        giftListFragment.clearSelection();
                    } else {
                        strategyListFragment.clearSelection();
                    }
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes only to the current page's fragment; the other page's selection is
                // untouched.
                if (currentPage == 0) {
                    giftListFragment.deleteSelected();
                } else {
                    strategyListFragment.deleteSelected();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfavourite_activity);
        Analytics.setActivityDurationTrack(false);
        bindViews();
        initData();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Pager adapter over the activity's title and fragment lists; setData keeps the passed objects
     * rather than copies, so the pager sees those same lists.
     */
    public class FavouritePagerAdapter extends FragmentPagerAdapter {

        public SparseArray<String> titles = new SparseArray<String>();
        public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(SparseArray<String> titles, ArrayList<Fragment> fragments) {
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Any position other than 0 is cast to FavouriteFragment, which depends on the pager
            // having exactly two pages.
            if (position == 0) {
                giftListFragment = (FavourFragment) fragment;
            } else {
                strategyListFragment = (FavouriteFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    FavouritePagerAdapter pagerAdapter;

    // 多选接口回调
    @Override
    public void onSelectionChanged(boolean hasSelectedAll) {
        // The flag is raised only when the box will really flip from checked to unchecked, because
        // setChecked fires the listener only on a change. For example, with all items selected and
        // one deselected, hasSelectedAll is false and the box is checked, so the flag is set,
        // setChecked(false) fires once and the listener consumes it. A true value that checks the
        // box runs the listener's selectAll.
        ignoreCheckChange = !hasSelectedAll && selectAllBox.isChecked();
        selectAllBox.setChecked(hasSelectedAll);
    }

    private void exitEditMode() {
        editLayout.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        // Unchecking here fires the listener while ignoreCheckChange is false, so a checked box
        // clears the current page's selection before the fragment leaves edit mode.
        selectAllBox.setChecked(false);
        editing = false;
        // Paging and tab taps are re-enabled, so currentPage can change again.
        viewPager.setCanScroll(true);
        tabIndicator.setForbidResponse(false);
        if (currentPage == 0) {
            giftListFragment.exitEditMode();
        } else {
            strategyListFragment.exitEditMode();
        }
    }

    private void enterEditMode() {
        editLayout.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        editing = true;
        // Paging and tab taps are locked, so currentPage keeps pointing at the fragment now in
        // edit mode.
        viewPager.setCanScroll(false);
        tabIndicator.setForbidResponse(true);
        Analytics.onEvent(getApplicationContext(), "favor_action", 
                currentPage == 0 ? "faver_gift_alter" : "faver_strategy_alter");
        if (currentPage == 0) {
            giftListFragment.enterEditMode();
        } else {
            strategyListFragment.enterEditMode();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first leaves edit mode; only a press outside edit mode closes the activity.
        if (editing) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }

}
