/*
 * Checks the output size that CropSizeHelper.calculate gives for a crop ratio and a source size.
 * FIT gives the smallest frame of that ratio that holds the whole picture, and FULL gives the
 * largest frame that lies inside it.
 */
package com.video.master.av.edit;

import static org.junit.Assert.assertEquals;

import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.VideoSize;

import org.junit.Test;

public class CropSizeHelperTest {

    @Test
    public void fitHoldsTheWholePictureAndFullLiesInsideIt() {
        // A square frame around 1920x1080 must take the longer side, 1920, on both axes.
        VideoSize fit = CropSizeHelper.calculate(GPUImageScaleType.FIT, VideoCropRatio.INS_RECT, 1920, 1080, false, false);
        assertEquals(1920, fit.getWidth());
        assertEquals(1920, fit.getHeight());

        // A square inside 1920x1080 is bounded by the shorter side, 1080.
        VideoSize full = CropSizeHelper.calculate(GPUImageScaleType.FULL, VideoCropRatio.INS_RECT, 1920, 1080, false, false);
        assertEquals(1080, full.getWidth());
        assertEquals(1080, full.getHeight());
    }

    @Test
    public void rotatedSourceIsFittedUprightAndGivenBackAsStored() {
        // Stored 1920x1080 turned 90 degrees shows 1080x1920; a 16:9 frame around it is 3413x1920
        // upright, 1920x3413 as stored, rounded down to even numbers.
        VideoSize size = CropSizeHelper.calculate(GPUImageScaleType.FIT, VideoCropRatio.YOUTUBE, 1920, 1080, false, true);
        assertEquals(1920, size.getWidth());
        assertEquals(3412, size.getHeight());
    }
}
