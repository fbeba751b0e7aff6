/*
 * Shows reviews of one goods item in two swipeable tabs: all reviews, and reviews with pictures.
 * Each tab is a ShopEvaluateFragment built for the same goods and city ids, which come from intent
 * extras or from URL-decoded JSON in the data URI's intent parameter. Fragments report their
 * counts through onCommentsNumChanged, which hands them to a Handler. The Handler rewrites both
 * tab titles and refreshes the indicator and pager.
 */
package com.ixravex.app1.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.analytics.agent.Analytics;
import com.ixravex.app1.Fragment.ShopEvaluateFragment;
import com.ixravex.app1.R;
import com.ixravex.app1.View.MyTabPageIndicator;
import com.ixravex.app1.View.CustomViewPager;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShopEvaluateActivity extends BaseFragmentActivity implements ShopEvaluateFragment.OnCommentsNumChangeListener  {
	ShopEvaluateActivity.EvaluatePagerAdapter pagerAdapter;
	MyTabPageIndicator tabIndicator;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> tabTitles = new ArrayList<String>();
	private int cityId;
	private int goodsId;

	/**
	 * Built with the activity, so it runs on the main thread's looper and title changes reach the
	 * views there. It expects both titles to exist already; e.g. arg1 12 and arg2 0 give 全部12 and
	 * 有图.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final int allCount = msg.arg1;
			final int nonEmptyCount = msg.arg2;
			tabTitles.set(0, allCount > 0 ? "全部" + allCount : "全部");
			tabTitles.set(1, nonEmptyCount > 0 ? "有图" + nonEmptyCount :"有图");
			if(tabIndicator != null){
				tabIndicator.notifyDataSetChanged();
				pagerAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	@Override
	public void onCommentsNumChanged(int allCount, int nonEmptyCount) {
		Message message = handler.obtainMessage();
		message.arg1 = allCount;
		message.arg2 = nonEmptyCount;
		handler.sendMessage(message);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caketips_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        goodsId = this.getIntent().getIntExtra("goodsId", 0);
        cityId = this.getIntent().getIntExtra("cityId", 0);
        Uri uri = this.getIntent().getData();
        if(uri!=null){
        	try {
				// Any failure here, such as a missing parameter or bad JSON, is caught and the
				// extras stay; optInt gives 0 for a missing key.
				String result = URLDecoder.decode(uri.getQueryParameter("intent"), "utf-8");
				JSONObject json = new JSONObject(result);
				goodsId = json.optInt("goodsId");
				cityId = json.optInt("cityId");
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
        tabIndicator = (MyTabPageIndicator)findViewById(R.id.indicator);
        final CustomViewPager viewPager = (CustomViewPager)findViewById(R.id.pager);
        // Titles and fragments share positions and must be filled before the adapter is set, since
        // getPageTitle and getItem read them by index.
        tabTitles.add("全部");
        tabTitles.add("有图");
        fragments.add(ShopEvaluateFragment.newInstance(0, goodsId,cityId));
        fragments.add(ShopEvaluateFragment.newInstance(1, goodsId,cityId));
        pagerAdapter = new EvaluatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // Automatic activity tracking is turned off; onPause and onResume pass this screen to
        // Analytics themselves.
        Analytics.setActivityTracking(false);
    }
	
	@Override
	public void onPause() {
	    super.onPause();
	    Analytics.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}
	
	public class EvaluatePagerAdapter extends FragmentPagerAdapter {

		public EvaluatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(final int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
				return tabTitles.get(position);
		}

	}
	
}
