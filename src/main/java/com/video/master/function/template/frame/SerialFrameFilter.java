package com.video.master.function.template.frame;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.template.editpage.output.AnimationApplier;
import com.video.master.function.template.entity.LookupFrameConfig;
import com.video.master.function.template.entity.MaskFrameConfig;
import com.video.master.gpuimage.filter.FilterGroup;

import java.util.List;

/**
 * An image sequence drawn over the input (a MaskFrameFilter), followed by one lookup pass for each
 * configured lookup frame: the lookup texture is applied with the strength that its frame data
 * gives for the current frame at the template's frame rate.
 */
public class SerialFrameFilter extends FilterGroup {
    private final MaskFrameFilter frameFilter;

    public SerialFrameFilter(int framerate, @NonNull FrameSource source, @Nullable MaskFrameConfig maskConfig,
                             @Nullable List<LookupFrameConfig> lookupConfigs, @Nullable AnimationApplier animation) {
        frameFilter = new MaskFrameFilter(source, maskConfig, animation);
        addFilter(frameFilter);
        if (lookupConfigs != null) {
            for (LookupFrameConfig lookup : lookupConfigs) {
                List<Float> frameData = lookup.getFrameData();
                float[] progress = new float[frameData.size()];
                for (int i = 0; i < progress.length; i++) {
                    progress[i] = frameData.get(i);
                }
                addFilter(new FrameSequenceFilter(framerate, progress, lookup.getTextureAbsolutePath()));
            }
        }
    }

    public void setStartTime(long startTime) {
        frameFilter.setStartTime(startTime);
    }

    public void setEndTime(long endTime) {
        frameFilter.setEndTime(endTime);
    }
}
