/*
 * Shows the user's coupons in three swipeable tabs and lets them redeem an exchange code. onCreate
 * first fills the pager with three placeholder pages. If the user is not logged in, it starts the
 * login screen for a result and stops there; onActivityResult then builds the real tabs through
 * initTabs, or closes the screen when login did not succeed. The exchange button opens a
 * full-screen dialog whose OK button sends the code through exchangeCoupon. On success,
 * exchangeCoupon hands the returned coupons to the first tab's fragment and closes the dialog. The
 * shared fragments list backs the pager adapter, and once initTabs has run, currentFragment is the
 * first tab.
 */
package com.ixravex.app1.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.viewpagerindicator.TabPageIndicator;
import com.ixravex.app1.Fragment.CouponFragment;
import com.ixravex.app1.Fragment.CouponPageFragment;
import com.ixravex.app1.R;
import com.ixravex.app1.model.SaleItemList;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

/**
 * The Class CouponsActivity.
 */
public class CouponsActivity extends BaseFragmentActivity {

    /**
     * The Class CouponPagerAdapter.
     */
    class CouponPagerAdapter extends FragmentPagerAdapter {
        
        /**
         * Instantiates a new coupon pager adapter.
         */
        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count reads the fragments field at call time, so it reports three in both cases:
            // the placeholder list before login and the coupon-fragment list after initTabs.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            // The pager calls getItem only when it holds no fragment for that page's item id, so
            // each event marks a page being created rather than each visit; indexes outside 0 to 2
            // log nothing.
            if (index == 0) {
            	Analytics.onEvent(MyApplication.getInstance().getApplicationContext(), "coupon_unused");
            } else if (index == 1) {
            	Analytics.onEvent(MyApplication.getInstance().getApplicationContext(), "coupon_used");
            }else if (index ==2) {
            	Analytics.onEvent(MyApplication.getInstance().getApplicationContext(), "coupon_overdue");
            }
            return fragments.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Pages are kept under their item id, so the tabs built after login must not share
            // the placeholders' ids.
            return fragments.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // tabTitles has exactly three entries, so the fragments list must not grow past three
            // or this lookup goes out of bounds.
            return tabTitles[position];
        }

    }

    /** The login request code. */
    private final int loginRequestCode = 1;
    
    /** The default request code. */
	private final int defaultRequestCode = 0;

	/**
	 * Set in onCreate from the "r" query parameter of the launching URI; being static, it is
	 * shared by all instances and outlives this activity, and it becomes null when the URI lacks
	 * that parameter.
	 */
	public static String redirectUrl = "";

	/** The tag. */
	String tag = "CouponsActivity";

	/** The view pager. */
	ViewPager viewPager;

	/** The tab indicator. */
	TabPageIndicator tabIndicator;

	/** The tab titles. */
	private String[] tabTitles = new String[] { "未使用", "已使用", "已过期" };

	/** The fragments. */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/** The first tab's fragment. */
	private CouponFragment currentFragment;
	
	

    /**
     * Exchange coupon.
     *
     * @param exchangeCode the exchange code
     * @param dialog the dialog
     */
    public void exchangeCoupon(final String exchangeCode,
			final Dialog dialog) {
        // The progress indicator is shown in onFinish and dismissed in both onItem and onResult,
        // so every outcome clears it.
        StoreApi.applyPromotionCode(exchangeCode, "0",  "0",new Callback<SaleItemList>() {
            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }
            @Override
            public void onItem(int position, SaleItemList obj) {
                dismissProgress();
                // A missing or empty item list counts as failure: an error toast is shown and the
                // dialog stays open so the user can try again.
                if (obj == null || obj.getSaleItems() == null || obj.getSaleItems().size() == 0) {
                    showToast("未知错误!");
                } else {

                     // currentFragment is null only before initTabs has run; the dialog still
                     // closes in that case, but the new coupons are not shown.
                     if(currentFragment!=null){
                    	 currentFragment.showCoupons(obj.getSaleItems());
                     }
                     dialog.cancel();
                    showToast("恭喜您，兑换优惠券成功！下单时直接点击优惠券使用即可！");
                }
            }
            @Override
            public void onResult(ApiException exception) {
                dismissProgress();
                // Request failures also leave the dialog open, with the exception's message as the
                // toast.
                showToast(exception.getMessage());
            }
        });

    }
    
   /**
    * Inits the tabs.
    */
   public void initTabs(){
	   // A new list and a new adapter replace the placeholders; index 0 is kept in currentFragment
	   // so exchangeCoupon and onActivityResult can reach the first tab.
	   fragments = new ArrayList<Fragment>();
		currentFragment = CouponFragment.newInstance(0);
		fragments.add(currentFragment);
		fragments.add(CouponFragment.newInstance(1));
		fragments.add(CouponFragment.newInstance(2));
	    viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));
	    tabIndicator.setViewPager(viewPager);
  }
   
   /**
    * Show exchange dialog.
    */
   public void showExchangeDialog(){
	   LayoutInflater lay = getLayoutInflater();
       View inputView = lay.inflate(R.layout.input_coupon_et, null);
       final EditText input = (EditText) inputView.findViewById(R.id.input);
       input.requestFocus();
       final Button okButton = (Button) inputView.findViewById(R.id.ok);
	   // The translucent dialog fills the window; dimAmount 0.5 with FLAG_DIM_BEHIND darkens the
	   // activity behind it at half strength.
	   final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
       android.view.WindowManager.LayoutParams layoutParams = dialog
               .getWindow().getAttributes();
       layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
       layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
       layoutParams.x = 0;
       layoutParams.y = 0;
       layoutParams.gravity = Gravity.CENTER;
       layoutParams.dimAmount = 0.5f;
       dialog.getWindow().setAttributes(layoutParams);
       dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
       dialog.setContentView(inputView);
       dialog.setCanceledOnTouchOutside(true);
       okButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String code = input.getText().toString();
			// A blank code is rejected on the spot with a toast, and no request is sent.
			if(StringUtils.isBlank(code)){
				Toast.makeText(getApplication(), "兑换码为空", Toast.LENGTH_SHORT).show();
				return;
			}
			exchangeCoupon(code,dialog);
		}
       });
       dialog.show();
       // The keyboard request is delayed 500 ms so it is made after the dialog and its focused
       // input are on screen.
       new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(input, 0);
		}
      }, 500);
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login builds the real tabs; any other result closes the screen, since
		// onCreate skipped initTabs for a logged-out user.
		if(requestCode==loginRequestCode){
			if(resultCode==Activity.RESULT_OK){
			   initTabs();	
			}else{
			  finish();
			}
		}
		// This is a separate check for request code 0: a successful return directly calls the
		// first tab fragment's onResume.
		if(resultCode== Activity.RESULT_OK && requestCode == defaultRequestCode){	
			if(currentFragment!=null){
			  currentFragment.onResume();
			}
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_point_layout);
		Uri uri = getIntent().getData();
		if (uri != null) {
			redirectUrl = uri.getQueryParameter("r");
		}
		Analytics.setDebugMode(false);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Placeholder pages until the real tabs are set up
		fragments.add(new CouponPageFragment());
		fragments.add(new CouponPageFragment());
		fragments.add(new CouponPageFragment());
		// The adapter is attached before setViewPager because the indicator needs a pager that
		// already has an adapter.
		viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));
		tabIndicator.setViewPager(viewPager);
		findViewById(R.id.exchange).setOnClickListener(new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			   showExchangeDialog();
		}
		});
		findViewById(R.id.back).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		if(!MyApplication.getInstance().isLoggedIn()){
			Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(CouponsActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// SINGLE_TOP reuses a login activity already on top instead of stacking a second one.
			startActivityForResult(intent, loginRequestCode);
			// Returning here skips initTabs; after login, onActivityResult calls it.
			return ;
		}
		initTabs();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Analytics pause and resume are paired with the activity lifecycle so session time
	    // follows visibility.
	    Analytics.onPause(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    Analytics.onResume(this);
	}
}
