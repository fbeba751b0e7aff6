// Stand-in for an obfuscated animator type (not available): stands for NineOldAndroids'
// Animator, with a_3 standing for Animator.AnimatorListener.
package com.c.a;

import com.nineoldandroids.animation.Animator;

public class a_2 {

    private final Animator animator;

    public a_2(Animator animator) {
        this.animator = animator;
    }

    public interface a_3 {
        // onAnimationStart
        void a(a_2 animation);

        // onAnimationEnd
        void b(a_2 animation);

        // onAnimationCancel
        void c(a_2 animation);

        // onAnimationRepeat
        void d(a_2 animation);
    }
}
