/*
 * A ViewPager whose paging can be turned off by two flags. canTouch blocks both intercepting and
 * handling touches, while canScroll blocks touch handling, hover interception and scrollTo. Both
 * flags start true, and while either is false the overridden methods return false or skip super.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean canScroll = true;
    private boolean canTouch = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onInterceptHoverEvent(MotionEvent event) {
        return this.canScroll && super.onInterceptHoverEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.canTouch && super.onInterceptTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Needs both flags, so clearing either one stops the pager from reacting to drags.
        return this.canTouch && this.canScroll && super.onTouchEvent(event);
    }

    public void scrollTo(int x, int y) {
        if (canScroll)
            super.scrollTo(x, y);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }
}
