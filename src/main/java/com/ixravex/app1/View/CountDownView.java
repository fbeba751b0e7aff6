/*
 * Builds a horizontal row of label text, day text and three CountDownText boxes for hours, minutes
 * and seconds, then drives it with a CountdownTimer. start compares the Goods times with the
 * page's server time, picks either the start or the expiry as the target, and turns the gap into a
 * deadline on the elapsed-realtime clock. Each tick and the finish call showRemaining, which
 * splits the remaining time into the boxes. stop cancels the timer and is also called at the start
 * of start, so the timer field holds at most one running timer.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.Goods;
import com.ixravex.app1.util.CountdownTimer;

/**
 * Promotion countdown of one sku: before the promotion it counts down to its start, during it
 * to its end, showing the matching description and day/hour/minute/second boxes. When the count
 * reaches zero the OnFinishListener is called. Without a running promotion the countLayout of
 * the page is hidden.
 *
 * Goods keeps promotionExpireAt in startTime and promotionStartAt in endTime, both in epoch
 * seconds; updateTime is the server time of the page.
 */
public class CountDownView {

    private Context context;
    private View rootView;
    private Goods unit;
    private OnFinishListener listener;
    private LinearLayout view;
    private TextView labelView;
    private TextView dayView;
    private CountDownText hourView;
    private CountDownText minuteView;
    private CountDownText secondView;
    private CountdownTimer timer;

    public CountDownView(Context context, View rootView, Goods unit, OnFinishListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.unit = unit;
        this.listener = listener;
        buildView();
    }

    private void buildView() {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        labelView = addText("");
        dayView = addText("");
        hourView = addBox();
        addText(":");
        minuteView = addBox();
        addText(":");
        secondView = addBox();
    }

    private TextView addText(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(context.getResources().getColor(R.color.dark));
        view.addView(textView);
        return textView;
    }

    private CountDownText addBox() {
        CountDownText box = new CountDownText(context);
        box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        box.setTextColor(context.getResources().getColor(R.color.dark));
        box.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
        box.setPadding(padding, 0, padding, 0);
        view.addView(box);
        return box;
    }

    public View getView() {
        return view;
    }

    public void start() {
        // Cancelling first makes a repeated start replace the running timer instead of leaving a
        // second one that would also write into the boxes.
        stop();
        long expireAt = unit.getStartTime();
        long startAt = unit.getEndTime();
        long deviceNow = System.currentTimeMillis() / 1000L;
        long serverNow = unit.getUpdateTime() > 0 ? unit.getUpdateTime() : deviceNow;
        // The page time is taken as now; without it the device clock is used.
        long target;
        String label;
        // The start is checked before the expiry: with serverNow 1000, startAt 1600 and expireAt
        // 5000 the count runs 600 s to the start; at serverNow 2000 it runs 3000 s to the expiry;
        // at 6000 the layout is hidden.
        if (startAt > serverNow) {
            target = startAt;
            label = unit.getImage();
        } else if (expireAt > serverNow) {
            target = expireAt;
            label = unit.getDescription();
        } else {
            setCountLayoutVisible(false);
            return;
        }
        setCountLayoutVisible(true);
        // The trailing space separates the label from the day text; a null label leaves the label
        // empty.
        labelView.setText(label == null ? "" : label + " ");
        // The deadline is held on elapsedRealtime, which is not moved when the device clock is
        // changed; the server-side gap in seconds is scaled by 1000 to milliseconds.
        final long endElapsed = SystemClock.elapsedRealtime() + (target - serverNow) * 1000L;
        // The first value is shown at once instead of after the first tick.
        showRemaining(endElapsed - SystemClock.elapsedRealtime());
        timer = new CountdownTimer(endElapsed - SystemClock.elapsedRealtime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showRemaining(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Forces the boxes to zero whatever the last tick showed, before the listener is
                // told.
                showRemaining(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setCountLayoutVisible(boolean visible) {
        // With a null rootView or no countLayout in it, the visibility is left as it was.
        View countLayout = rootView == null ? null : rootView.findViewById(R.id.countLayout);
        if (countLayout != null) {
            countLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showRemaining(long millis) {
        // Rounds up to whole seconds, so 1500 ms shows 2 and 1 ms shows 1, and zero appears only
        // at the end; negative input is clamped to 0.
        long seconds = Math.max(0, (millis + 999) / 1000);
        // For example 90061 s gives 1 day and 3661 s left, shown as 01:01:01.
        long days = seconds / 86400;
        // Under one day the day text is left empty.
        dayView.setText(days > 0 ? days + "天" : "");
        hourView.setText(twoDigits(seconds % 86400 / 3600));
        minuteView.setText(twoDigits(seconds % 3600 / 60));
        secondView.setText(twoDigits(seconds % 60));
    }

    /**
     * Pads to two digits, so 7 becomes "07"; values of 10 and over are printed as they are.
     */
    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
