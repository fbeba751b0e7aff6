package com.ixravex.app1.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ixravex.app1.Adapter.SectionSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: draws visibleItems titles of a SectionSource around the current item, which sits
 * in the centre band. Dragging and flinging move the current item; on release the wheel settles
 * on the nearest item. Every change of the current item is reported to the changing listeners.
 */
public class PickerView extends View {

    private static final int SCROLL_DURATION = 400;

    private SectionSource adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private int itemTextSize;
    private int itemHeight;

    // Pixel shift of the drawn items from their rest position; positive moves them down.
    private int offset = 0;
    private int lastScrollY;
    private boolean justifying;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public PickerView(Context context) {
        super(context);
        init(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(1);
        setItemTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                justifying = false;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(SectionSource adapter) {
        this.adapter = adapter;
        offset = 0;
        scroller.forceFinished(true);
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setItemTextSize(int px) {
        this.itemTextSize = px;
        this.itemHeight = px * 2;
        textPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Title of the current item, or null without an adapter or when the item is out of range.
     */
    public String getCurrentString() {
        if (adapter == null) {
            return null;
        }
        return adapter.getSectionTitle(currentItem);
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects the item at once; when animated the wheel rolls visibly from the previous item.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index == currentItem) {
            return;
        }
        scroller.forceFinished(true);
        int old = currentItem;
        changeItem(index);
        if (animated) {
            // Keep the old item in the centre, then roll the new one in.
            int steps = Math.max(-visibleItems, Math.min(visibleItems, index - old));
            offset = steps * itemHeight;
            justify();
        } else {
            offset = 0;
            invalidate();
        }
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getSectionCount();
    }

    private static int wrap(int index, int count) {
        index %= count;
        return index < 0 ? index + count : index;
    }

    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void doScroll(int delta) {
        int count = getItemCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        offset += delta;
        // A centred item moves on once the next one is nearer the centre.
        int steps = (offset + (offset > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
        int target = currentItem - steps;
        if (!cyclic) {
            if (target < 0) {
                steps = currentItem;
                target = 0;
            } else if (target >= count) {
                steps = currentItem - count + 1;
                target = count - 1;
            }
        } else {
            target = wrap(target, count);
        }
        offset -= steps * itemHeight;
        if (!cyclic) {
            // No rolling past the first or last item.
            int limit = itemHeight / 2;
            if (target == 0 && offset > limit) {
                offset = limit;
                scroller.forceFinished(true);
            } else if (target == count - 1 && offset < -limit) {
                offset = -limit;
                scroller.forceFinished(true);
            }
        }
        if (target != currentItem) {
            changeItem(target);
        }
        invalidate();
    }

    private void justify() {
        lastScrollY = 0;
        justifying = true;
        if (offset != 0) {
            scroller.startScroll(0, 0, 0, -offset, SCROLL_DURATION);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (justifying) {
                offset += delta;
                invalidate();
            } else if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished() && !justifying) {
                justify();
            } else {
                postInvalidate();
            }
        } else if (!justifying && offset != 0) {
            justify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemCount() == 0) {
            return false;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (scroller.isFinished()) {
                justify();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        int width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            String text = adapter.getSectionTitle(i);
            if (text != null) {
                width = Math.max(width, (int) textPaint.measureText(text) + itemTextSize
                        + getPaddingLeft() + getPaddingRight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int centerY = getHeight() / 2;
        int half = itemHeight / 2;
        canvas.drawLine(0, centerY - half, width, centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, width, centerY + half, linePaint);

        int count = getItemCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        int range = visibleItems / 2 + 1 + Math.abs(offset) / itemHeight;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = -range; i <= range; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getSectionTitle(index);
            if (text == null) {
                continue;
            }
            int y = centerY + i * itemHeight + offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Items fade with their distance from the centre band.
            float distance = Math.min(1f, Math.abs(y - centerY) / (float) Math.max(1, centerY));
            int alpha = (int) (255 * (1f - 0.7f * distance));
            textPaint.setColor(Math.abs(y - centerY) < half ? 0xFF333333 : 0xFF888888);
            textPaint.setAlpha(alpha);
            canvas.drawText(text, width / 2f, y + baseline, textPaint);
        }
    }
}
