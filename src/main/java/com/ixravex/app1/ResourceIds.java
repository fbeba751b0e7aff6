package com.ixravex.app1;

/**
 * Attribute arrays read by index with obtainStyledAttributes.
 */
public final class ResourceIds {

    public static final class Styleable {

        // 0-3 standard rating attributes, 4 isIndicator, 5 shopStyle, 6 star spacing, 7 rating, 8 type
        public static final int[] ColoredRatingBar = {
                android.R.attr.numStars, android.R.attr.rating,
                android.R.attr.stepSize, android.R.attr.isIndicator,
                R.attr.crbIsIndicator, R.attr.crbShopStyle,
                R.attr.crbStarSpacing, R.attr.crbRating, R.attr.crbType };

        // 0 corner radius
        public static final int[] countdownText = { R.attr.countdownCornerRadius };
    }
}
