/*
 * Checks when an ImageFilter is active for a given time. It uses either a list of time windows or
 * one start/end range when no windows are set.
 */
package com.video.master.gpuimage.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.util.Arrays;

import org.junit.Test;

public class ImageFilterTimeTest {

    @Test
    public void timeWindowsDecideWhenTheFilterIsActive() {
        ImageFilter filter = new ImageFilter();
        filter.setTimeRange(-1, -1);
        // Two windows, 100–200 and 500–600, with both ends inclusive, as the checks at 100 and 200
        // show.
        filter.setIntervals(Arrays.asList(new Pair<>(100L, 200L), new Pair<>(500L, 600L)));

        assertFalse(filter.isActiveAt(50L));
        assertTrue(filter.isActiveAt(100L));
        assertTrue(filter.isActiveAt(200L));
        assertFalse(filter.isActiveAt(300L));
        assertTrue(filter.isActiveAt(550L));
        // 601 is just past the second window's end.
        assertFalse(filter.isActiveAt(601L));
    }

    @Test
    public void withoutWindowsTheTimeRangeApplies() {
        ImageFilter filter = new ImageFilter();
        // Start 1000 with end -1: 999 is off, and 50000 is still on, so -1 here leaves no end.
        filter.setTimeRange(1000L, -1);

        assertFalse(filter.isActiveAt(999L));
        assertTrue(filter.isActiveAt(50_000L));
    }
}
