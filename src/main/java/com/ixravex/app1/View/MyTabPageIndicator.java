package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TabPageIndicator;

/**
 * The tab indicator for a ViewPager, whose tab taps can be switched off while a page is busy.
 */
public class MyTabPageIndicator extends TabPageIndicator {

    private boolean forbidResponse;

    public MyTabPageIndicator(Context context) {
        super(context);
    }

    public MyTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While true, tab taps are ignored.
     */
    public void setForbidResponse(boolean forbidResponse) {
        this.forbidResponse = forbidResponse;
    }

    @Override
    public void setCurrentItem(int item) {
        if (!forbidResponse) {
            super.setCurrentItem(item);
        }
    }
}
