// Stand-in for an obfuscated view property animator (not available): hands on to
// NineOldAndroids' ViewPropertyAnimator (a(View) = animate, a(float) = translationX,
// b(float) = translationY, a(long) = setDuration, a(listener) = setListener).
package com.c.c;

import android.view.View;

import com.c.a.a_2;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class b_2 {

    private final ViewPropertyAnimator animator;

    private b_2(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public static b_2 a(View view) {
        return new b_2(ViewPropertyAnimator.animate(view));
    }

    public b_2 a(float translationX) {
        animator.translationX(translationX);
        return this;
    }

    public b_2 b(float translationY) {
        animator.translationY(translationY);
        return this;
    }

    public b_2 a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /**
     * The app's listener receives the real animator callbacks: a = start, b = end, c = cancel,
     * d = repeat.
     */
    public b_2 a(final a_2.a_3 listener) {
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(new a_2(animation));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(new a_2(animation));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(new a_2(animation));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(new a_2(animation));
            }
        });
        return this;
    }
}
