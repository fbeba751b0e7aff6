/*
 * Counts down by posting message 1 to a Handler on the constructing thread's Looper. start records
 * an absolute finishTime, and each message either finishes, waits out a final partial interval
 * without ticking, or ticks and schedules the next one. cancel sets a flag and removes queued
 * messages under lock, and the handler checks that flag under the same lock before rescheduling.
 */
package com.ixravex.app1.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {
    
    
    private final long millisInFuture;
    
    private final long countDownInterval;
    private long finishTime;
    private boolean cancelled;
    /**
     * Guards cancelled and rescheduling, separately from the monitor on this that start and
     * handleMessage use.
     */
    private Object lock;
    private Handler handler;
    
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.lock = new Object();
        this.cancelled = false;
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                synchronized (CountdownTimer.this) {
                    final long millisLeft = CountdownTimer.this.finishTime
                            - SystemClock.elapsedRealtime();
                    if (millisLeft <= 0L) {
                        CountdownTimer.this.onFinish();
                    } else if (millisLeft < CountdownTimer.this.countDownInterval) {
                        synchronized (CountdownTimer.this.lock) {
                            if (!cancelled) {
                                this.sendMessageDelayed(obtainMessage(1),
                                        millisLeft);
                            }
                        }
                    } else {
                        final long lastTickStart = SystemClock.elapsedRealtime();
                        CountdownTimer.this.onTick(millisLeft);
                        synchronized (CountdownTimer.this.lock) {
                            if (!CountdownTimer.this.cancelled) {
                                long delay;
                                // For example, with interval 1000 and an onTick taking 2300 ms,
                                // the delay goes -1300, then -300, then 700, so missed ticks are
                                // skipped and the next one keeps to the interval.
                                for (delay = (lastTickStart
                                        + CountdownTimer.this.countDownInterval - SystemClock
                                            .elapsedRealtime());
                                		delay < 0L;
                                		delay += CountdownTimer.this.countDownInterval) {
                                }
                                this.sendMessageDelayed(obtainMessage(1),
                                        delay);
                            }
                        }
                    }
                }
            }
        };
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }
    
    public abstract void onTick(long millisUntilFinished);
    
    public abstract void onFinish();
    
    public final void cancel() {
        synchronized (this.lock) {
            this.cancelled = true;
            // Removing queued ticks stops pending work, and the flag stops a tick being handled
            // right now from rescheduling.
            this.handler.removeMessages(1);
        }
    }
    
    public synchronized final CountdownTimer start() {
        // A zero or negative duration calls onFinish at once, on the calling thread, with no
        // ticks.
        if (millisInFuture <= 0) {
            onFinish();                  
        } else {
            // elapsedRealtime is unaffected by wall-clock changes, so the countdown length holds.
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(1));
        }
        return this;
    }
     
   
}
