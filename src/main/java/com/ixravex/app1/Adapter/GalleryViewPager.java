/*
 * ViewPager that shares horizontal gestures with the zoomable TouchImageView set in touchImage.
 * Both touch hooks measure the drag from the down point. They pass an event to ViewPager only when
 * the image is zoomed or sits at the edge it is dragged away from; otherwise they return false.
 * With no image set, nothing is intercepted or handled.
 */
package com.ixravex.app1.Adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixravex.app1.View.TouchImageView;

public class GalleryViewPager extends ViewPager {

  /**
   * Recorded on ACTION_DOWN; computeDelta needs a prior down event to have set it.
   */
  PointF startPoint;
  public TouchImageView touchImage;

  public GalleryViewPager(Context context) {
    super(context);
  }

  public GalleryViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Offset of the first pointer from the down point; null unless moving or lifting
  private float[] computeDelta(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        startPoint = new PointF(event.getX(0), event.getY(0));
        break;
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP:
        PointF moveStartPoint = new PointF(event.getX(0), event.getY(0));
        return new float[] { moveStartPoint.x - startPoint.x,
            moveStartPoint.y - startPoint.y };
    }
    return null;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // An up event is always passed to the parent first, so ViewPager can finish its drag state
    // even when this method then returns false.
    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
      super.onInterceptTouchEvent(event);
    }
    float[] delta = computeDelta(event);
    // The delta is computed before this check so that startPoint is still recorded while no image
    // is attached.
    if (touchImage == null) {
      return false;
    }
    if (touchImage.isZoomed()) {
      return super.onInterceptTouchEvent(event);
    }

    // the pager only takes the gesture when the image sits at the edge it is dragged away from
    if (delta != null && touchImage.atRightEdge && delta[0] < 0) {
      // Example: the image is at its right edge and the finger moves from x=400 to x=350. Then
      // delta[0] is -50, so the pager takes the drag.
      return super.onInterceptTouchEvent(event);
    } else if (delta != null && touchImage.atLeftEdge && delta[0] > 0) {
      return super.onInterceptTouchEvent(event);
    } else if (delta == null && (touchImage.atLeftEdge || touchImage.atRightEdge)) {
      // A null delta (a down or secondary-pointer event) goes to the pager whenever either edge is
      // reached, so it sees the start of a possible drag.
      return super.onInterceptTouchEvent(event);
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Mirrors onInterceptTouchEvent case by case, so the pager scrolls only under the same zoom
    // and edge conditions.
    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
      super.onTouchEvent(event);
    }
    float[] delta = computeDelta(event);
    if (touchImage == null) {
      return false;
    }
    if (touchImage.isZoomed()) {
      return super.onTouchEvent(event);
    }
    if (delta != null && touchImage.atRightEdge && delta[0] < 0) {
      return super.onTouchEvent(event);
    } else if (delta != null && touchImage.atLeftEdge && delta[0] > 0) {
      return super.onTouchEvent(event);
    } else if (delta == null && (touchImage.atLeftEdge || touchImage.atRightEdge)) {
      return super.onTouchEvent(event);
    }

    return false;
  }
}
