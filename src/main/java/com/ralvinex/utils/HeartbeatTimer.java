/*
 * Calls the listener once every maxCount foreground ticks. Timing is driven by message 1 on a
 * main-looper Handler, which ticks the timer carried in the message and re-posts it each interval.
 * start begins the loop and stop ends it.
 */
package com.ralvinex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HeartbeatTimer {
    public interface HeartbeatListener{
        public void onBeat();
    }

    private static final ThreadLocal<Handler> HANDLER = new ThreadLocal<Handler>() {
        @Override protected Handler initialValue() {
            return new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    if (m.what == 1) {
                        HeartbeatTimer t = (HeartbeatTimer) m.obj;
                        if (t != null) {
                            t.tick();
                            // Rescheduling on this same handler after each tick keeps the timer
                            // firing once per interval until stop, on the thread that started it,
                            // removes message 1.
                            sendMessageDelayed(obtainMessage(1, t), t.intervalMillis);
                        }

                    }
                }
            };
        }
    };
    private HeartbeatListener callback;
    private long intervalMillis = 1000;
    private int count = 0;
    private int maxCount = 0;

    public HeartbeatTimer(){
    }

    public HeartbeatTimer(HeartbeatListener callback){
        this.callback = callback;
        try {
            // maxCount is a count of ticks; at the 1000 ms interval, the fallback of 60 gives one
            // beat per minute.
            maxCount = Integer.parseInt(PreferenceUtils.getBeatInterval(BaseAnchorImpl.sAppContext));
        } catch (Exception e) {
            // 默认一分钟心跳
            maxCount = 60;
        }
    }

    private void scheduleNext() {
        Message m = HANDLER.get().obtainMessage(1, this);
        HANDLER.get().sendMessageDelayed(m, intervalMillis);
    }

    public void tick() {
        // Background ticks still reschedule but do not advance the count.
        if(BaseAnchorImpl.isForeground) {
            count++;
            // Example: with maxCount 3, onBeat fires on the third foreground tick and count resets
            // to 0.
            if (count >= maxCount) {
                count = 0;
                if (callback != null) {
                    callback.onBeat();
                }
            }
        }
    }

    public void start(){
        // Stopping first clears the count and any queued ticks, so a repeated start does not run
        // two loops.
        stop();
        scheduleNext();
    }
    public void stop(){
        count = 0;
        HANDLER.get().removeMessages(1);
    }
}
