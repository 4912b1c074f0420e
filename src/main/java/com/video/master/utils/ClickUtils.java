package com.video.master.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 防连点：同一个来源（对象或控件id）在间隔内的第二次点击无效
 */
public class ClickUtils {
    private static final Map<Object, Long> LAST_CLICKS = new WeakHashMap<>();
    private static final Map<Object, Long> ID_CLICKS = new HashMap<>();

    /**
     * @return true and records the click when the last one from this source is at least
     * intervalMillis ago
     */
    public static synchronized boolean canClick(Object source, long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        Map<Object, Long> clicks = source instanceof Number || source instanceof String ? ID_CLICKS : LAST_CLICKS;
        Long last = clicks.get(source);
        if (last != null && now - last < intervalMillis) {
            return false;
        }
        clicks.put(source, now);
        return true;
    }

    public static boolean isClickAllowed(Object source, long intervalMillis) {
        return canClick(source, intervalMillis);
    }

    public static boolean isValidClick(Object source, long intervalMillis) {
        return canClick(source, intervalMillis);
    }

    /**
     * The opposite question: true when this click comes too soon and must be ignored.
     */
    public static boolean isFastClick(Object source, long intervalMillis) {
        return !canClick(source, intervalMillis);
    }
}
