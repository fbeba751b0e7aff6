/*
 * Pager adapter over a fixed list of prebuilt views, one page per view, with each page's key being
 * the view itself.
 */
package com.ixravex.app1.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter  extends PagerAdapter{

    //界面列表
    private List<View> views;

    public ViewPagerAdapter (List<View> views){
        this.views = views;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the page view at index 0 and returns it as the key, which isViewFromObject matches
        // by identity and destroyItem later removes.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
