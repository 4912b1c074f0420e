package com.video.master.function.edit;

import android.os.SystemClock;

/**
 * Tracks which editor tools were opened and for how long, until reset: each tool panel calls
 * startUsing when it opens and endUsing when it closes, and the home screen reports the tools used
 * (by their number 1..10) and resets.
 */
public class FunctionUsingManager {

    public enum FunctionType {
        TRIM(1),
        FILTER(2),
        TEXT(3),
        STICKER(4),
        MAGIC(5),
        DURATION(6),
        RATIO(7),
        BG(8),
        SPLIT(9);

        private final int value;

        FunctionType(int value) {
            this.value = value;
        }

        /**
         * The type numbered value, or null for a number that names none.
         */
        public static FunctionType fromInt(int value) {
            for (FunctionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private static final FunctionUsingManager INSTANCE = new FunctionUsingManager();

    private final int[] useCounts = new int[FunctionType.values().length];
    private final long[] usedMillis = new long[FunctionType.values().length];
    private final long[] startedAt = new long[FunctionType.values().length];

    public static FunctionUsingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startUsing(FunctionType type) {
        useCounts[type.ordinal()]++;
        startedAt[type.ordinal()] = SystemClock.elapsedRealtime();
    }

    /**
     * Adds the time since the matching startUsing; an end without a start adds nothing.
     */
    public synchronized void endUsing(FunctionType type) {
        long start = startedAt[type.ordinal()];
        if (start != 0) {
            usedMillis[type.ordinal()] += SystemClock.elapsedRealtime() - start;
            startedAt[type.ordinal()] = 0;
        }
    }

    public synchronized boolean isUsed(FunctionType type) {
        return type != null && useCounts[type.ordinal()] > 0;
    }

    /**
     * The seconds spent in the tool since the last reset, such as "12".
     */
    public synchronized String getUsage(FunctionType type) {
        return String.valueOf(usedMillis[type.ordinal()] / 1000);
    }

    public synchronized void reset() {
        for (int i = 0; i < useCounts.length; i++) {
            useCounts[i] = 0;
            usedMillis[i] = 0;
            startedAt[i] = 0;
        }
    }
}
