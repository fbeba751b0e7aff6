/*
 * Shows a screen with a back button that closes it and a container holding an OrderListFragment
 * built with the argument 11. It also reports each pause and resume to the analytics agent.
 */
package com.ixravex.app1.Activity;

import com.analytics.agent.Analytics;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixravex.app1.Fragment.OrderListFragment;
import com.ixravex.app1.R;

public class AfterSaleActivity extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_after_sale);

        // Passes false to the analytics agent's duration-track setting; the onPause and onResume
        // overrides below still report this activity.
        Analytics.setActivityDurationTrack(false);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction mFTrans = fm.beginTransaction();
        // 显示售后服务列表
        mFTrans.add(R.id.container, OrderListFragment.newInstance(11));
        // commit schedules the transaction on the main thread rather than running it before
        // onCreate returns.
        mFTrans.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
