/*
 * Restricts a float value to lie between min and max inclusive.
 */
package com.ixravex.app1.util;

public class FloatMath {
    public static float clamp(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
