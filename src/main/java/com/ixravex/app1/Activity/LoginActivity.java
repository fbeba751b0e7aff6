/*
 * Hosts two login pages in a ViewPager, account login at index 0 and SMS-code login at index 1,
 * and keeps a two-tab header in step with the pager. Swiping calls selectTab through the page
 * listener. Tapping a tab layout moves the pager, which in turn triggers selectTab. The adapter
 * reads the activity's fragments list, so the order of that list sets both the page order and the
 * title each page gets.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tracking.analytics.Analytics;
import com.ixravex.app1.Fragment.FastLoginFragment;
import com.ixravex.app1.Fragment.LoginFragment;
import com.ixravex.app1.R;

import java.util.ArrayList;

public class LoginActivity extends BaseFragmentActivity {

    private TextView tab1, tab2;
    private ImageView tab1Indicator, tab2Indicator;
    private boolean fromStart;
    ViewPager pager;
    FastLoginFragment smsLoginFragment;
    LoginFragment loginFragment;
    String TAG = "LoginActivity";
    /**
     * Order matters: index 0 must be the account-login fragment and index 1 the SMS one, to match
     * pageTitles and the tab indices used in selectTab.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private boolean forLog = false;

    /**
     * Colors the selected tab dark and the other grey and shows only the selected tab's indicator.
     * The tab click listeners are set again on each call, replacing the earlier ones.
     */
    private void selectTab(int index) {
        tab1.setTextColor(getResources().getColor(index == 0 ? R.color.dark : R.color.grey));
        tab2.setTextColor(getResources().getColor(index == 1 ? R.color.dark : R.color.grey));
        tab1Indicator.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        tab2Indicator.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tab1Layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0);
            }
        });
        findViewById(R.id.tab2Layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, so it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_log_frame);
        // Both flags default to false when the intent does not set them.
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        forLog = getIntent().getBooleanExtra("forLog", false);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab1Indicator = (ImageView) findViewById(R.id.tab1Indicator);
        tab2Indicator = (ImageView) findViewById(R.id.tab2Indicator);
        findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        smsLoginFragment = new FastLoginFragment();
        loginFragment = new LoginFragment();
        fragments.add(loginFragment);
        fragments.add(smsLoginFragment);
        pager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Applies the initial tab styling, because the page listener does not fire for the pager's
        // first page.
        selectTab(0);
    }


    /**
     * Builds pages from the shared fragments list instead of creating new ones in getItem, so the
     * same two instances are returned each time.
     */
    class LoginPagerAdapter extends FragmentStatePagerAdapter {
        String[] pageTitles = new String[]{"账号登录", "手机验证码登录"};

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
		public CharSequence getPageTitle(int position) {
            // Positions past the two titles return an empty title instead of throwing.
            if (position >= pageTitles.length) {
                return "";
            }

            return pageTitles[position];
		}
    }


    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(TAG);
    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
    }
}
