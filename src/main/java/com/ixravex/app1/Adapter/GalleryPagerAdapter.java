/*
 * Pager adapter over a list of strings that creates no pages itself but tracks which page is
 * primary. When the primary page changes, it resets the zoom of the GalleryViewPager's current
 * touch image, records the position and notifies the listener. State saving is disabled: saveState
 * returns null and restoreState does nothing.
 */
package com.ixravex.app1.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

  /**
   * -1 means no page has been primary yet, so the first setPrimaryItem call gets past the guard
   * for any real position.
   */
  protected int currentPage = -1;
  protected final Context context;
  // data
  protected final List<String> items;
  protected OnPageSelectedListener pageListener;

  public GalleryPagerAdapter(Context context, List<String> items) {
    this.items = items;
    this.context = context;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public void finishUpdate(ViewGroup arg0) {

  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public boolean isViewFromObject(View container, Object object) {
    return container.equals(object);
  }

  @Override
  public void restoreState(Parcelable bundle, ClassLoader classLoader) {
  }

  @Override
  public Parcelable saveState() {
    return null;
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
    // This method may be called again for the same page, and the guard limits zoom resets and
    // listener calls to actual page changes.
    if (this.currentPage == position) {
      return;
    }
    // This requires the container to be a GalleryViewPager; any other ViewPager makes this cast
    // throw ClassCastException.
    GalleryViewPager galleryViewPager = ((GalleryViewPager) container);
    if (galleryViewPager.touchImage != null) {
      galleryViewPager.touchImage.resetZoom();
    }
    this.currentPage = position;
    if (this.pageListener != null) {
      this.pageListener.onPageSelected(this.currentPage);
    }
  }

  @Override
  public void startUpdate(ViewGroup arg0) {

  }

  public interface OnPageSelectedListener {

    void onPageSelected(int position);
  }
}
