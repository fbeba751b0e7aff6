/*
 * A ViewPager whose adapter's last page is a "load more" page, so getRealCount is the adapter
 * count minus one. A page listener hands that last page to the OnLoadMoreListener and jumps back,
 * and on any other page it recolours the dots. setIndicator builds one dot per real page from the
 * current adapter, so it has to be called after the adapter is set, and after setScrrenWidth if
 * the dots should scale. Auto scroll is a Runnable that re-posts itself on a Handler while
 * autoScroll is set.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Auto-scrolling banner whose last page is a "load more" page. Swiping onto that page calls the
 * OnLoadMoreListener and returns to the last real page; the dot indicator and the auto scroll
 * cover the real pages only.
 */
public class LoadMoreViewPager extends ViewPager {

    private static final long AUTO_SCROLL_INTERVAL = 4000;

    private LinearLayout indicator;
    private OnLoadMoreListener loadMoreListener;
    private int screenWidth;
    private boolean autoScroll;
    /**
     * Created with no arguments, so it uses the looper of the thread that builds the view, and
     * scrollTask runs on that thread.
     */
    private Handler handler = new Handler();

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int count = getRealCount();
            // The chain ends when auto scroll is off, when there is no adapter, or when there are
            // fewer than two real pages.
            if (!autoScroll || count < 2) {
                return;
            }
            // The modulo wraps the last real page back to 0, so auto scroll never lands on the
            // "load more" page: with 3 real pages, page 2 is followed by page 0.
            setCurrentItem((getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public LoadMoreViewPager(Context context) {
        super(context);
        init();
    }

    public LoadMoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int count = getRealCount();
                // With an adapter of a single page the real count is 0, so that page is handled as
                // an ordinary page, not as "load more".
                if (count > 0 && position >= count) {
                    // The "load more" page: hand over, then slide back to the last image.
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The jump back runs after this callback returns and without animation; the
                    // count is read again at that point, so pages added by then change the target.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setCurrentItem(getRealCount() - 1, false);
                        }
                    });
                    return;
                }
                updateIndicator(position);
            }
        });
    }

    /**
     * Pages before the trailing "load more" page.
     */
    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }
        // An empty adapter gives 0 rather than -1.
        return Math.max(0, adapter.getCount() - 1);
    }

    public void setScrrenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Fills the container with one dot per real page.
     */
    public void setIndicator(LinearLayout indicator) {
        this.indicator = indicator;
        indicator.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Dots scale with the screen width when it is known, 6dp otherwise.
        int size = screenWidth > 0 ? Math.max((int) (6 * density), screenWidth / 60) : (int) (6 * density);
        int count = getRealCount();
        // The dot count is fixed here; if pages are added later, the dots are only rebuilt when
        // setIndicator is called again.
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot width between neighbours.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
        updateIndicator(getCurrentItem());
    }

    private void updateIndicator(int position) {
        if (indicator == null) {
            return;
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white and the others are white at half alpha; a position
            // past the dots leaves all of them dim.
            drawable.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            indicator.getChildAt(i).setBackgroundDrawable(drawable);
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(scrollTask);
        // Pending runs are removed first, so repeated calls keep a single chain, and the first
        // scroll waits one full interval.
        handler.postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending run is removed; autoScroll stays set, but the cycle resumes only on
        // another startAutoScroll.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
