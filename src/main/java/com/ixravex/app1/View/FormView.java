/*
 * Draws a line chart of numbers parsed from the value of each ServiceItem. setData converts the
 * items into the values array and selects the last point. dispatchTouchEvent moves the selection
 * to the point whose x is nearest the finger. onDraw scales the values between their minimum and
 * maximum into a vertical band, then draws three grid lines, the line, the dots, each label, and
 * the selected point's title and value above the chart. data and values are parallel: onDraw reads
 * data at the indexes of values.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixravex.app1.R;
import com.ixravex.app1.model.ServiceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Price line: one point per item, its label under the x axis and its value on the y axis.
 * Touching or dragging across the chart picks the nearest point, whose title and value are shown
 * above it; the last point is picked at first.
 */
public class FormView extends View {

    /**
     * Kept the same length as values by setData; onDraw reads data.get(i) for every index of
     * values.
     */
    private List<ServiceItem> data = new ArrayList<ServiceItem>();
    private double[] values = new double[0];
    /**
     * -1 means no point is selected; setData with an empty list leaves it at -1.
     */
    private int selected = -1;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint gridPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private float density;

    public FormView(Context context) {
        super(context);
        init();
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        int red = getResources().getColor(R.color.red);
        linePaint.setColor(red);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFFE5E5E5);
        gridPaint.setStrokeWidth(1);
        textPaint.setColor(getResources().getColor(R.color.dark));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setData(List<ServiceItem> data) {
        // A null list becomes an empty one; the given list is kept by reference, and later changes
        // to it are not parsed again until setData is called.
        this.data = data == null ? new ArrayList<ServiceItem>() : data;
        values = new double[this.data.size()];
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = Double.parseDouble(this.data.get(i).getValue());
            } catch (Exception e) {
                // A value that is null or not a number is plotted as 0, while its raw text is
                // still shown when it is selected.
                values[i] = 0;
            }
        }
        selected = values.length - 1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Prefers 180dp of height; resolveSize lets an exact or at-most spec from the parent
        // override it.
        int height = resolveSize((int) (180 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float left() {
        // The 24dp inset on each side leaves room for the end dots and the centred text around
        // them.
        return getPaddingLeft() + 24 * density;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 24 * density;
    }

    private float pointX(int index) {
        if (values.length < 2) {
            // A single point sits in the horizontal middle.
            return (left() + right()) / 2;
        }
        // Points are evenly spaced: with 300 px between left() and right() and 4 values, they fall
        // at 0, 100, 200 and 300 px past left().
        return left() + (right() - left()) * index / (values.length - 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Picking runs before any touch listener, which may consume the event.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && values.length > 0) {
            // Only a strictly closer point replaces the current one, so a tie keeps the lower
            // index.
            int nearest = 0;
            for (int i = 1; i < values.length; i++) {
                if (Math.abs(pointX(i) - event.getX()) < Math.abs(pointX(nearest) - event.getX())) {
                    nearest = i;
                }
            }
            // The view is redrawn only when the nearest point changes, not on every move event.
            if (nearest != selected) {
                selected = nearest;
                invalidate();
            }
        }
        // The event still goes through normal dispatch, so touch listeners and onTouchEvent see it
        // after the selection has changed.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the gesture whenever there is data keeps the later MOVE events coming; this is
        // needed for dragging across the chart to work.
        return values.length > 0 || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.length == 0) {
            return;
        }
        float textHeight = textPaint.getTextSize();
        // Three text heights are reserved above the plot for the title and value, and two below it
        // for the labels.
        float top = getPaddingTop() + textHeight * 3;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 2;
        double min = values[0];
        double max = values[0];
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // The minimum is drawn at the bottom and the maximum at the top.
        double range = max - min;
        for (int i = 0; i < 3; i++) {
            // The three grid lines sit at the top, the middle and the bottom of the band.
            float y = top + (bottom - top) * i / 2;
            canvas.drawLine(left(), y, right(), y, gridPaint);
        }

        path.reset();
        float[] ys = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // Equal values lie on the middle line.
            float y = range == 0 ? (top + bottom) / 2
                    : (float) (bottom - (bottom - top) * (values[i] - min) / range);
            // For example, with min 10, max 30, top 100 and bottom 300, the value 20 gives 300 -
            // 200 * 10 / 20 = 200.
            ys[i] = y;
            if (i == 0) {
                path.moveTo(pointX(i), y);
            } else {
                path.lineTo(pointX(i), y);
            }
            String label = data.get(i).getLabel();
            if (label != null) {
                canvas.drawText(label, pointX(i), bottom + textHeight * 1.5f, textPaint);
            }
        }
        canvas.drawPath(path, linePaint);

        // The same paint is switched to FILL for the dots and back to STROKE afterwards, so the
        // path on the next draw is still outlined.
        linePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.length; i++) {
            // The selected dot is drawn at 4dp, the others at 2.5dp.
            canvas.drawCircle(pointX(i), ys[i], (i == selected ? 4 : 2.5f) * density, linePaint);
        }
        linePaint.setStyle(Paint.Style.STROKE);

        // The range check skips this block when selected is -1.
        if (selected >= 0 && selected < values.length) {
            ServiceItem item = data.get(selected);
            float x = pointX(selected);
            canvas.drawLine(x, top, x, bottom, gridPaint);
            String title = item.getTitle() == null ? "" : item.getTitle();
            String value = item.getValue() == null ? "" : item.getValue();
            // The text x is clamped to the plotted band, so the text over an end point does not
            // move further out than that point.
            float textX = Math.max(left(), Math.min(right(), x));
            canvas.drawText(title, textX, getPaddingTop() + textHeight, textPaint);
            canvas.drawText(value, textX, getPaddingTop() + textHeight * 2.2f, textPaint);
        }
    }
}
