package com.ixravex.app1.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.ixravex.app1.Fragment.OrderListFragment;
import com.ixravex.app1.Fragment.OrderSendListFragment;
import com.ixravex.app1.Fragment.WeixinOrderReceiveFragment;
import com.ixravex.app1.R;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

/**
 * The user's orders in tabs: all, unpaid, not shipped, not received and to review (order types
 * 0, 1, 2, 3 and 5), then the WeChat gifts sent and received. Extra "position" is the order type
 * whose tab opens first; extra "fromOrder" means the screen follows a new order, so leaving it
 * goes back to the main screen.
 */
public class OrderListActivity extends BaseFragmentActivity implements OrderSendListFragment.MessageCallback {

    /**
     * Referral prefixes the list fragments put before their own tags. Static like
     * CouponsActivity.redirectUrl: set from the launching URI's "r" parameter before the tabs are
     * built, and kept for later instances.
     */
    public static String refTag = "";
    public static String listType = "";
    public static String listTagPrefix = "";

    /**
     * The message line the server sends with the sent-gift list; shown above that tab.
     */
    public static String orderMessage = "";

    private static final int[] ORDER_TYPES = {0, 1, 2, 3, 5};
    private final String[] tabTitles = {"全部", "待付款", "待发货", "待收货", "待评价", "送礼", "收礼"};
    private static final int SEND_TAB = 5;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private TextView messageView;
    private boolean fromOrder;

    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        Uri uri = getIntent().getData();
        if (uri != null) {
            String ref = uri.getQueryParameter("r");
            refTag = ref;
            listType = ref;
            listTagPrefix = ref;
        }
        fromOrder = getIntent().getBooleanExtra("fromOrder", false);
        int type = getIntent().getIntExtra("position", 0);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        messageView = (TextView) findViewById(R.id.message);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);

        for (int orderType : ORDER_TYPES) {
            fragments.add(OrderListFragment.newInstance(orderType));
        }
        fragments.add(OrderSendListFragment.newInstance());
        fragments.add(WeixinOrderReceiveFragment.newInstance());
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showOrderMessage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabIndicator.setCurrentItem(tabIndexOf(type));
    }

    /**
     * An order type with no tab of its own opens the "all" tab.
     */
    private int tabIndexOf(int orderType) {
        for (int i = 0; i < ORDER_TYPES.length; i++) {
            if (ORDER_TYPES[i] == orderType) {
                return i;
            }
        }
        return 0;
    }

    private void showOrderMessage(int position) {
        if (position == SEND_TAB && StringUtils.isNotBlank(orderMessage)) {
            messageView.setText(orderMessage);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * The sent-gift list hands on the message that came with it (kept in orderMessage).
     */
    @Override
    public void showMessage(String msg) {
        showOrderMessage(viewPager.getCurrentItem());
    }

    /**
     * After a new order there is no list screen underneath, so the main screen is brought back.
     */
    private void close() {
        if (fromOrder) {
            Intent intent = new Intent(this, MainFrameActivity.class);
            intent.putExtra("position", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
