/*
 * Draws a row of star bitmaps that shows a fractional rating. Unless it is set as an indicator,
 * the user can also touch or drag across it to set a whole-number rating. The three-argument
 * constructor reads styled attributes, sets the rating and decodes the bitmaps. onMeasure sizes
 * the view from the empty-star bitmap, and onDraw calls drawStar once per star. Every rating
 * change goes through applyRating, which caps the value, requests a redraw and tells the listener
 * whether the change came from touch.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixravex.app1.R;
import com.ixravex.app1.ResourceIds.Styleable;

public class ColoredRatingBar extends View {
    private int numStars = 5;
    private float rating = 0;
    private int starSpacing = 0;
    private OnRatingBarChangeListener listener;
    /**
     * Three slots that getRatedStar picks from using the overall rating; loadBitmaps fills all
     * three from the same drawable.
     */
    Bitmap[] starBitmaps;
    Bitmap emptyStar;
    private boolean indicator;
    /**
     * Unrounded rating under the last touch; only its whole part is ever applied.
     */
    private float touchRating;
    boolean shopStyle;
    private int type;
    Context context;

    public ColoredRatingBar(Context context)
    {
        this(context, null);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.coloredRatingBarStyle);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position in the Styleable.ColoredRatingBar array, so these
        // indices must match that array's order; an absent float at index 7 gives a rating of -1,
        // which applyRating keeps because it caps only from above.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.ColoredRatingBar, defStyle, 0);
        boolean isIndicator = typedArray.getBoolean(4, false);
        float f = typedArray.getFloat(7, -1.0F);
        int ratingType = typedArray.getInt(8, 0);
        this.starSpacing = typedArray.getDimensionPixelSize(6, 0);
        this.shopStyle = typedArray.getBoolean(5, false);
        typedArray.recycle();
        setIndicator(isIndicator);
        // setRating runs before loadBitmaps, but it only invalidates and notifies, and the
        // listener is still null here, so nothing is drawn or reported yet.
        setRating(f);
        setType(ratingType);
        loadBitmaps(context);
    }

    private float positionToRating(float x) {
        // Maps a touch x to stars using the empty-star width alone, without spacing, and clamps
        // the result to 0..numStars; with 40px stars, x = 100 gives 2.5.
        return Math.min(Math.max(x / this.emptyStar.getWidth(), 0.0F), this.numStars);
    }

    private void loadBitmaps(Context context) {
        this.context = context;
        Resources resources = getResources();
        if (!this.shopStyle) {
            this.starBitmaps = new Bitmap[] { BitmapFactory.decodeResource(resources, R.drawable.star_small_red), BitmapFactory.decodeResource(resources, R.drawable.star_small_red), BitmapFactory.decodeResource(resources, R.drawable.star_small_red) };
            this.emptyStar = BitmapFactory.decodeResource(resources, R.drawable.star_small_empty);
        }else {
            this.starBitmaps = new Bitmap[] { BitmapFactory.decodeResource(resources, R.drawable.shop_star_full), BitmapFactory.decodeResource(resources, R.drawable.shop_star_full), BitmapFactory.decodeResource(resources, R.drawable.shop_star_full) };
            this.emptyStar = BitmapFactory.decodeResource(resources, R.drawable.shop_star_empty);
        }
    }

    private void drawStar(Canvas canvas, int index) {
        int left = 0;
        // Share of this star covered by the rating: with rating 3.5, index 3 gives 0.5 and index 4
        // gives -0.5.
        float f = this.rating - index;
        Bitmap star = getRatedStar();
        // The first star is always drawn whole with the rated bitmap, which is the empty bitmap
        // while the rating is below 1, so a fraction under one star shows as empty.
        if (index == 0) {
            left = index * star.getWidth();
        } else if (index + 1 < this.rating) {
            left = index * (this.starSpacing + star.getWidth());
        } else if ((f > 0.0F) && (f <= 1.0F)) {
            // partially rated star: rated part on the left, empty part on the right
            int starWidth = star.getWidth();
            int starHeight = star.getHeight();
            // Truncated width of the rated slice; with 40px stars and f = 0.5 it is 20, leaving 20
            // for the empty slice, and when f is exactly 1 the whole star is rated and the method
            // returns after drawing it.
            int ratedWidth = (int)(f * star.getWidth());
            int emptyWidth = starWidth - ratedWidth;
            if (ratedWidth > 0) {
                Bitmap ratedPart = Bitmap.createBitmap(star, 0, 0, ratedWidth, starHeight);
                canvas.drawBitmap(ratedPart, index * (starWidth + this.starSpacing), 0.0F, null);
            }
            if (emptyWidth <= 0) {
                return;
            }
            Bitmap emptySource = this.emptyStar;
            int srcX = ratedWidth;
            int srcY = 0;
            int srcWidth = emptyWidth;
            // Crops the right-hand slice of the empty star at the rated star's height, so the
            // empty bitmap must be at least as large as the rated one or createBitmap throws.
            Bitmap emptyPart = Bitmap.createBitmap(emptySource, srcX, srcY, srcWidth, starHeight);
            star = emptyPart;
            // The empty slice starts where the rated slice ends, inside the same slot.
            left = ratedWidth + index * (starWidth + this.starSpacing);
        }else {
            // Reached only when f <= 0, that is, when the star lies wholly above the rating.
            canvas.drawBitmap(this.emptyStar, index * (this.emptyStar.getWidth() + this.starSpacing), 0.0F, null);
            return;
        }
        canvas.drawBitmap(star, left, 0.0F, null);
    }

    private Bitmap getRatedStar() {
        // The thresholds pick a slot from the overall rating, not from the star index; rating 2.5
        // picks slot 1, and below 1 every star uses the empty bitmap.
        if (this.rating < 1.0F)
            return this.emptyStar;
        if (this.rating <= 1.6F)
            return this.starBitmaps[0];
        if (this.rating <= 3.2F) {
            return this.starBitmaps[1];
        }
        return this.starBitmaps[2];
    }

    // Resolves the desired size against the measure spec, flagging it as too small when clipped.
    public int measureDimension(int defaultSize, int measureSpec, int childState) {
        int mSpecMode = MeasureSpec.getMode(measureSpec);
        int mSpecSize = MeasureSpec.getSize(measureSpec);
        // UNSPECIFIED keeps the desired size, AT_MOST keeps it while it fits, and EXACTLY takes
        // the spec size; with desired 232 and AT_MOST 150 the result is 150 plus the flag bit.
        if (mSpecMode == MeasureSpec.AT_MOST) {
            if (mSpecSize < defaultSize)
                defaultSize = 0x01000000 | mSpecSize;
        } else if (mSpecMode == View.MeasureSpec.EXACTLY) {
            defaultSize = mSpecSize;
        }
        // The high byte of childState carries its measured-state bits into the result.
        return defaultSize | (childState & 0xFF000000);
    }

    void applyRating(float newRating, boolean fromUser)
    {
        // Only the upper bound is enforced; negative values pass through and draw as empty stars.
        this.rating = (newRating > this.numStars ? this.numStars : newRating);
        invalidate();
        // The listener is called on every call, even when the value did not change.
        notifyRatingChanged(fromUser);
    }

    void notifyRatingChanged(boolean fromUser) {
        if (this.listener != null)
            this.listener.onRatingChanged(this, getRating(), fromUser);
    }

    public int getNumStars() {
        return this.numStars;
    }

    public OnRatingBarChangeListener getOnRatingBarChangeListener() {
        return this.listener;
    }

    public float getRating() {
        return this.rating;
    }

    public int getType() {
        return this.type;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas)
    {
        super.onDraw(canvas);
        for (int i = 0; ; i++) {
            if (i >= this.numStars)
                return;
            drawStar(canvas, i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until the bitmaps are decoded, the size from super.onMeasure stands.
        if (this.emptyStar != null) {
            int starWidth = this.emptyStar.getWidth();
            int starHeight = this.emptyStar.getHeight();
            // Reserves four gaps whatever numStars is; five 40px stars with 8px spacing give 200 +
            // 32 = 232.
            int totalWidth = starWidth * this.numStars + 4 * this.starSpacing;
            int measuredWidth = measureDimension(totalWidth, widthMeasureSpec, 0);
            int measuredHeight = measureDimension(starHeight, heightMeasureSpec, 0);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches unconsumed, so they go on to the parent views.
        if (this.indicator)
            return false;
        switch (event.getAction()) {
            // ACTION_DOWN is not handled, so a plain tap changes the rating only on release.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                this.touchRating = positionToRating(event.getX());
                // Truncation makes touch set whole stars (2.5 becomes 2), and the listener fires
                // only when this differs from the current rating.
                int tmpRating = (int)this.touchRating;
                if (tmpRating != this.rating)
                    applyRating(tmpRating, true);
                break;
        }
        // Returning true for every action, DOWN included, keeps the later MOVE and UP events of
        // the gesture coming to this view.
        return true;
    }

    public void setIndicator(boolean indicator)
    {
        this.indicator = indicator;
    }

    public void setNumStars(int numStars)
    {
        // Only redraws; the current rating is not re-capped to the new count.
        this.numStars = numStars;
        invalidate();
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener)
    {
        this.listener = listener;
    }

    public void setRating(float rating)
    {
        applyRating(rating, false);
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public static abstract interface OnRatingBarChangeListener
    {
        public abstract void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser);
    }
}
