/*
 * Plays short view animations for sliding, fading, rotating and scaling. The slide-in methods make
 * the view visible first and clear the animation when it ends. The slide-and-hide methods set the
 * view GONE at the end. fadeIn, fadeOut, rotate, shrink and grow keep their last frame through
 * fillAfter and leave it applied.
 */
package com.ixravex.app1.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {

  public static void slideUp(final View view) {
    slideUpWithDuration(view, 500);
  }

  /**
   * Moves the view from one own height below its place up to its laid-out place; an overshoot
   * tension of 0.5 carries it slightly past the end before settling.
   */
  public static void slideUpWithDuration(final View view, int duration) {
    view.setVisibility(View.VISIBLE);
    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                                 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    // fillAfter holds the end frame until onAnimationEnd clears it, and that frame is already the
    // laid-out position, so clearing causes no jump.
    animation.setFillAfter(true);
    animation.setDuration(duration);
    animation.setInterpolator(new OvershootInterpolator(0.5f));
    view.startAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }

    });

  }

  /**
   * Like slideUp, but enters from one own height above, with a fixed 500 ms.
   */
  public static void slideDown(final View view) {
    view.setVisibility(View.VISIBLE);
    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                                 -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    animation.setFillAfter(true);
    animation.setDuration(500);
    animation.setInterpolator(new OvershootInterpolator(0.5f));
    view.startAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }
    });
  }

  /**
   * Moves the view up by its own height, then sets it GONE; clearing the animation afterwards
   * drops the held frame, so the view returns to its layout position when shown again.
   */
  public static void slideUpAndHide(final View view) {
    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                                 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
    animation.setFillAfter(true);
    animation.setDuration(500);

    animation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        view.clearAnimation();
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }
    });
    // The listener is attached before starting here, unlike in the slide-in methods.
    view.startAnimation(animation);
  }

  public static void slideDownAndHide(final View view, int duration) {
    // These are absolute pixel deltas: x goes from 1 to 0 and y from 1 to the measured height,
    // e.g. 1 to 120 for a view measured at 120 px. A view not yet measured has height 0 and barely
    // moves before hiding.
    Animation animation = new TranslateAnimation(1.0f, 0.0f, 1.0f, view.getMeasuredHeight());

    animation.setFillAfter(true);
    animation.setDuration(duration);

    animation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        view.clearAnimation();
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }
    });
    view.startAnimation(animation);
  }

  public static void slideDownAndHideDefault(final View view) {
    slideDownAndHide(view, 500);
  }

  /**
   * Fades from transparent to opaque, with the view made visible right after starting; the
   * listener is attached after start and may be null.
   */
  public static void fadeIn(final View view, Animation.AnimationListener listener) {
    AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
    animation.setDuration(500);
    animation.setFillAfter(true);
    view.startAnimation(animation);
    view.setVisibility(View.VISIBLE);
    animation.setAnimationListener(listener);
  }

  public static void fadeOut(final View view, Animation.AnimationListener listener) {
    // Starts at 40% opacity, so a fully shown view dims at once before fading out; fillAfter keeps
    // it transparent, but its visibility and layout space stay unchanged.
    AlphaAnimation animation = new AlphaAnimation(0.4f, 0f);
    animation.setDuration(500);
    animation.setFillAfter(true);
    view.startAnimation(animation);
    animation.setAnimationListener(listener);
  }

  /**
   * Clockwise turns 0 to 90 degrees about the centre, otherwise 90 back to 0, so alternating calls
   * switch a view between the two angles.
   */
  public static void rotate(final View view, boolean clockwise) {
    Animation animation = null;
    if (clockwise) {
      animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
                                      0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    } else {
      animation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,
                                      0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    }
    animation.setDuration(500);
    animation.setFillAfter(true);
    view.startAnimation(animation);
  }

  /**
   * Scales to 98% about the bottom centre (pivot at half its width and its full height) and holds;
   * grow reverses it.
   */
  public static void shrink(final View view) {
    ScaleAnimation animation = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
    animation.setDuration(400);
    animation.setFillAfter(true);
    view.startAnimation(animation);
  }

  /**
   * Starts at 98% to undo shrink's held frame; on a view that was not shrunk, it first appears
   * slightly smaller.
   */
  public static void grow(final View view) {
    ScaleAnimation animation = new ScaleAnimation(0.98f, 1.0f, 0.98f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
    animation.setDuration(400);
    animation.setFillAfter(true);
    view.startAnimation(animation);
  }

}
