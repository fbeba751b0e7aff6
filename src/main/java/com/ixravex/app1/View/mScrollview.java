/*
 * ScrollView that reports every scroll position change to an optional ScrollListener, passing
 * itself along with the new and old horizontal and vertical offsets.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class mScrollview extends ScrollView {
    private float lastTouchY;
    ScrollListener listener;

    public mScrollview(Context context) {
        super(context);
        init();
    }

    public mScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public mScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called before super.onScrollChanged runs, with the same four offsets the
        // framework passed in; with no listener set, the scroll is handled by the superclass
        // alone.
        if(listener != null)
            listener.onScrolled(this, l, t, oldl, oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                float y = lastTouchY - ev.getY();
                lastTouchY  = ev.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public interface ScrollListener {
        void onScrolled(mScrollview scrollview, int l, int t, int oldl, int oldt);
    }
}
