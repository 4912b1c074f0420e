package com.video.master.utils;

import android.os.SystemClock;

import java.util.WeakHashMap;

/**
 * 防连点：一个界面自己的过滤器，同一个来源（控件或对象）在间隔内的第二次点击被滤掉
 */
public class ClickFilter {

    private static final long DEFAULT_INTERVAL_MILLIS = 500L;

    private final long intervalMillis;
    private final WeakHashMap<Object, Long> lastClicks = new WeakHashMap<>();

    public ClickFilter() {
        this(DEFAULT_INTERVAL_MILLIS);
    }

    public ClickFilter(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * @return true when this click from source comes within the interval of the last one that
     * passed (it is to be ignored); otherwise the click is recorded and false returned
     */
    public synchronized boolean isFastClick(Object source) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(source);
        if (last != null && now - last < intervalMillis) {
            return true;
        }
        lastClicks.put(source, now);
        return false;
    }

    public boolean isDuplicate(Object source) {
        return isFastClick(source);
    }

    public boolean isRepeatedClick(Object source) {
        return isFastClick(source);
    }
}
