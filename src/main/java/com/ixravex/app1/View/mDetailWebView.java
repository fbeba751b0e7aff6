/*
 * Web view that notices when its content is scrolled to the very top or bottom, and then lets the
 * enclosing parent take over vertical drags. onScrollChanged keeps the atTop and atBottom flags
 * and passes them to the optional ToggleState holders. onTouchEvent uses these flags to decide
 * whether a move belongs to the parent. With setInterupt(true), each touch first asks the parent
 * not to intercept, so the page scrolls by itself until it reaches an edge.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ixravex.app1.model.ToggleState;

public class mDetailWebView extends WebView{
    private boolean interrupt =  false;
    private boolean atTop = false;
    private boolean atBottom = false;
    private float lastTouchY = 0.0f;
    private ToggleState topHolder;
    private ToggleState bottomHolder;

    public mDetailWebView(Context context) {
        super(context);
        initTouchHandling();
    }

    public mDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchHandling();
    }

    public void initTouchHandling(){
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The touch listener runs before onTouchEvent, so onTouchEvent can undo this
                // request within the same event when a drag goes past an edge.
                if(interrupt){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        atTop = t == 0;
        // The view is at the bottom when the scaled content height minus the scroll offset equals
        // the view height: content of 1000 at scale 2.0 in an 800px view counts as bottom when
        // scrollY is 1200.
        atBottom = (int)Math.floor(getContentHeight() * getScale()) - getScrollY() == getHeight();

        if(bottomHolder!= null)
            bottomHolder.setEnabled(atBottom);
        if(topHolder != null)
            topHolder.setEnabled(atTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                // A positive y means the finger moved up since the last event. Moving down while
                // at the top, or up while at the bottom, hands the gesture back to the parent and
                // consumes the event without scrolling the page.
                float y = lastTouchY - ev.getY();
                lastTouchY  = ev.getY();
                if((y<0 && atTop) || (y>0 && atBottom)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setBottomHolder(ToggleState bottomHolder) {
        this.bottomHolder = bottomHolder;
    }

    public void setInterupt(boolean interupt) {
        this.interrupt = interupt;
    }

    public void setTopHolder(ToggleState topHolder) {
        this.topHolder = topHolder;
    }
}
