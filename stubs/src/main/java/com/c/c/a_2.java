// Stand-in for an obfuscated view-animation helper (not available): hands on to
// NineOldAndroids' ViewHelper (a = setTranslationX, b = setTranslationY).
package com.c.c;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class a_2 {

    public static void a(View view, float translationX) {
        ViewHelper.setTranslationX(view, translationX);
    }

    public static void b(View view, float translationY) {
        ViewHelper.setTranslationY(view, translationY);
    }
}
