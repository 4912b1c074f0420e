/*
 * Checks that CropRect gives its start rectangle before the start time and its end rectangle after
 * start plus duration. It interpolates in between, and a rectangle built with fixed values is the
 * same at every time.
 */
package com.video.master.gpuimage.filter.animation;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CropRectTest {
    /**
     * Tolerance for the interpolated floats.
     */
    private static final float EPS = 1e-4f;

    @Test
    public void timedCropHoldsStartThenMovesToEndAndHoldsIt() {
        // A crop that opens from a zero-width strip to the whole frame over 0..3750 ms.
        CropRect rect = new CropRect();
        rect.setStartRect(0f, 0f, 0f, 1f);
        rect.setEndRect(0f, 1f, 0f, 1f);
        rect.setStartTime(0L);
        rect.setDuration(3750L);

        assertArrayEquals(new float[]{0f, 0f, 0f, 1f}, rect.getRect(-100L).clone(), EPS);
        // 1875 is half of 3750, so the second value is 0 + (1 − 0) × 0.5 = 0.5 and the others stay
        // the same.
        assertArrayEquals(new float[]{0f, 0.5f, 0f, 1f}, rect.getRect(1875L).clone(), EPS);
        // Long after the end (10000 > 3750), the end rectangle holds.
        assertArrayEquals(new float[]{0f, 1f, 0f, 1f}, rect.getRect(10_000L).clone(), EPS);
    }

    @Test
    public void fixedCropIsTheSameAtEveryTime() {
        CropRect rect = new CropRect(0.5f, 1f, 0f, 0.5f);

        assertArrayEquals(new float[]{0.5f, 1f, 0f, 0.5f}, rect.getRect(0L).clone(), EPS);
        assertArrayEquals(new float[]{0.5f, 1f, 0f, 0.5f}, rect.getRect(99_999L).clone(), EPS);
    }
}
