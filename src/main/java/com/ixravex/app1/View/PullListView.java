/*
 * Extends ListView with a pull-down header and a pull-up footer taken from the XListView classes.
 * Finger moves resize the header or footer at a damped rate. On release, a pull past a threshold
 * calls onRefresh or onLoadMore on the IXListViewListener, and a Scroller then animates the header
 * or footer back through computeScroll. The view registers itself with the base class as scroll
 * listener, keeps the total item count and passes events on to the caller's listener, plus
 * onPullScrolled if that listener is a PullListener. Callers end a refresh or load with
 * stopRefresh or stopLoadMore, which clear the flags that block a second trigger.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixravex.app1.R;

import me.maxwin.view.XListViewFooter;
import me.maxwin.view.XListViewHeader;

public class PullListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no gesture is in progress; onTouchEvent seeds it from the first event after a
     * reset.
     */
    private float lastY = -1; // 上次触摸点的y坐标

    private Scroller scroller;

    private OnScrollListener mScrollListener;

    private me.maxwin.view.IXListViewListener mListViewListener;

    // -- header view

    private XListViewHeader mHeaderView;
    private RelativeLayout mHeaderViewContent;
    private TextView headerTime;
    /**
     * Measured once after the first layout; a header pulled taller than this arms a refresh.
     */
    private int mHeaderViewHeight; // header view content height
    private boolean pullRefreshEnabled = true; // enable or disable pull down
    private boolean refreshing = false; // is refreashing.

    // -- footer view


    private XListViewFooter mFooterView;
    private boolean pullLoadEnabled; // enable or disable pull up load more

    private boolean loading; // is loading more
    private boolean footerAdded = false;

    /**
     * Copied from onScroll; it counts header and footer rows too, so totalItemCount - 1 is the
     * footer's position once added.
     */
    private int totalItemCount;

    // for scroller, 滚动到指定位置，0表示下拉刷新，1表示上拉加载
    private int scrollTarget;
    /**
     * Finger movement is divided by this, e.g. a 90 px drag grows the header or footer by 50 px.
     */
    private static final float DECELERSPEED = 1.8F;

    public PullListView(Context context) {
        super(context);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The view passes itself to super.setOnScrollListener because the overridden
     * setOnScrollListener only stores the caller's listener; the header is added here, the footer
     * only in setAdapter.
     */
    private void init(Context context) {
        // 初始化 Scroller， 减速插值

        scroller = new Scroller(context, new DecelerateInterpolator());

        // 设置 ListView滚动监听

        super.setOnScrollListener(this);

        // 初始化顶部下拉布局

        mHeaderView = new XListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);

        headerTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        addHeaderView(mHeaderView);

        // 初始化底部上拉布局

        mFooterView = new XListViewFooter(context);

        // 布局完成后记录顶部内容的高度

        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Read on the first global layout, when the header content has its real
                        // height.
                        mHeaderViewHeight = mHeaderViewContent.getHeight();

                        // 只需测量一次，之后移除该监听器
                        getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                    }
                });
    }

    // 设置是否允许上拉加载

    public void setPullLoadEnable(boolean enable) {
        // Enabling also clears the loading flag and makes a click on the footer start a load, the
        // same as a pull.
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {

            mFooterView.hide();

            mFooterView.setOnClickListener(null);
        } else {
            loading = false;
            mFooterView.show();
            mFooterView.setState(0);
            // both "pull up" and "click" will invoke load more.

            mFooterView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    // 设置是否允许下拉刷新

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            // INVISIBLE hides the content but keeps the header pullable; updateHeaderHeight still
            // resizes it and only skips the state changes.
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    // 设置下拉刷新时间

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    // 通过重载的computeScroll不断触发重绘， 实现平滑滚动

    @Override
    public void computeScroll() {
        // computeScroll runs during drawing; each step writes the scroller's Y into the header
        // height or footer margin, and postInvalidate asks for the next frame until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            // 滚动依据目标是： 顶部下拉刷新 或者是 底部上拉加载

            if (scrollTarget == 0) {
                mHeaderView.setVisiableHeight(scroller.getCurrY()); //Y方向上滚动到指定的坐标
            } else {
                mFooterView.setBottomMargin(scroller.getCurrY());
            }

            postInvalidate();

            // 通知外界的滚动监听者， 参数是自身

            notifyListener();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 记录总条目数，并转发给外部的滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored so onTouchEvent can detect that the footer row is visible.
        this.totalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Seeds the last position when no ACTION_DOWN was seen, so the first move has a sane
        // delta.
        if (lastY == -1) {
            lastY = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY means the finger moved down the screen.
                final float deltaY = event.getRawY() - lastY; // 当前触摸点坐标与上次触摸点坐标差值
                lastY = event.getRawY(); // 更新上次手指按下的坐标
                // The header takes the move when the list is at its top and the header is showing
                // or the finger moves down; otherwise the footer takes it at the bottom, growing
                // by -delta so an upward drag enlarges its margin.
                if (getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull down.

                    updateHeaderHeight(deltaY / DECELERSPEED);
                    notifyListener();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.

                    updateFooterMargin(-deltaY / DECELERSPEED);
                }
                break;
            // Covers ACTION_UP, ACTION_CANCEL and every other action, all treated as a release.
            default:
                lastY = -1; // reset

                // A refresh fires only when the header was pulled past its measured height;
                // resetHeader then hides it or snaps it back to full height.
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh

                    if (pullRefreshEnabled && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        refreshing = true;
                        mHeaderView.setState(2);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.

                    if (pullLoadEnabled && mFooterView.getBottomMargin() > 50 && !loading) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        // The base class still gets every event so normal list scrolling keeps working.
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {

        // add the footer view only once.

        if (!footerAdded) {
            // The flag keeps repeated setAdapter calls from adding the footer twice.
            footerAdded = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /*
    * 更新HeaderView的高度及状态
    * */
    private void updateHeaderHeight(float delta) {
        // The damped delta is added to the current height; while not refreshing, state 1 or 0 is
        // chosen by whether the header is past its measured height.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (pullRefreshEnabled && !refreshing) {
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(1);
            } else {
                mHeaderView.setState(0);
            }
        }
        // Keeps the list pinned to the top while the header grows.
        setSelection(0); // scroll to top each time
    }

    /*
    * 重置头部，确保下拉查看后回滚
    * */
    private void resetHeader() {
        // Leaves a zero height alone, leaves a refreshing header at or below full height alone,
        // scrolls a refreshing taller header back to full height and otherwise scrolls to 0; e.g.
        // height 180, full height 120, refreshing gives a 400 ms scroll from 180 by -60.
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.

        if (refreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.

        // is refreshing, just scroll back to show all the header.

        if (refreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        scrollTarget = 0; // scroll to mHeaderView.

        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        // trigger computeScroll

        invalidate();
    }

    private void updateFooterMargin(float delta) {
        // The new margin is the current one plus the damped delta; state 1 or 0 follows the 50
        // threshold only while not loading.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loading) {
            if (height > 50) {
                // pulled beyond the load threshold

                mFooterView.setState(1);
            } else {
                mFooterView.setState(0);
            }
        }
        mFooterView.setBottomMargin(height);

    }

    private void startLoadMore() {
        // The loading flag stops a second release or click from starting another load until
        // stopLoadMore.
        loading = true;
        mFooterView.setState(2);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void resetFooter() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = 1;
            // The footer always scrolls back to a zero margin, even while a load runs.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    // 设置ListView的监听器

    public void setXListViewListener(me.maxwin.view.IXListViewListener l) {
        mListViewListener = l;
    }

    // 通知滚动监听器 PullListener

    private void notifyListener() {
        // Only a listener that implements PullListener gets the extra onPullScrolled call.
        if (mScrollListener instanceof PullListener) {
            ((PullListener) mScrollListener).onPullScrolled(this);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored, not passed to the base class, so this view stays the base class's scroll
        // listener.
        mScrollListener = l;
    }


    // you can listen ListView.OnScrollListener or this one. it will invoke
    // onPullScrolled when header/footer scroll.

    public interface PullListener extends OnScrollListener {
        void onPullScrolled(View who);
    }

    // 停止下拉刷新，上拉加载

    public void stopRefresh() {
        // The flag is cleared before resetHeader so that the header scrolls back to 0 instead of
        // staying at full height.
        if (refreshing == true) {
            refreshing = false;
            resetHeader();
        }
    }

    public void stopLoadMore() {
        if (loading == true) {
            // Only the flag and state change here, because the footer margin is already reset on
            // release.
            loading = false;
            mFooterView.setState(0);
        }
    }

}
