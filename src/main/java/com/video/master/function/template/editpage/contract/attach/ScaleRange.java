/*
 * Maps a frame index to a scale value through a fixed, ordered table of frame ranges. Each range
 * holds either a constant value or a linear ramp from a start to an end value. find returns the
 * first range that contains the frame, and valueAt interpolates inside it.
 */
package com.video.master.function.template.editpage.contract.attach;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ScaleRange {

    /**
     * Filled in the static block after the range constants above are initialised, in ascending
     * frame order; find's fallback uses its last entry.
     */
    private static final List<ScaleRange> ranges = new ArrayList<>();
    private final int startFrame; //总帧率30的基准
    private final int endFrame;
    private final int endValue;
    private final int startValue;
    private static final ScaleRange firstRange = new ScaleRange(0, 29, 1);
    private static final ScaleRange secondRange = new ScaleRange(30, 51, 2);
    private static final ScaleRange thirdRange = new ScaleRange(52, 57, 2, 1);
    private static final ScaleRange fourthRange = new ScaleRange(58, 74, 1);
    private static final ScaleRange fifthRange = new ScaleRange(75, 78, 1, 3);
    private static final ScaleRange sixthRange = new ScaleRange(79, 97, 3); //2.63s - 3.23s
    private static final ScaleRange seventhRange = new ScaleRange(98, 140, 5); //3.27s - 4.67s
    private static final ScaleRange eighthRange = new ScaleRange(141, 152, 3); // 4.7s - 5.07s
    private static final ScaleRange ninthRange = new ScaleRange(153, 166, 1); // 5.1s - 5.53s
    private static final ScaleRange tenthRange = new ScaleRange(167, 175, 2); // 5.57 - 5.83s
    private static final ScaleRange eleventhRange = new ScaleRange(176, 180, 1); // 5.87 - 6.0s

    static {
        ranges.add(firstRange);
        ranges.add(secondRange);
        ranges.add(thirdRange);
        ranges.add(fourthRange);
        ranges.add(fifthRange);
        ranges.add(sixthRange);
        ranges.add(seventhRange);
        ranges.add(eighthRange);
        ranges.add(ninthRange);
        ranges.add(tenthRange);
        ranges.add(eleventhRange);
    }

    private ScaleRange(int startFrame, int endFrame, int startValue, int endValue) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    private ScaleRange(int startFrame, int endFrame, int srcScale) {
        this(startFrame, endFrame, srcScale, srcScale);
    }

    @NonNull
    public static ScaleRange find(int currentFrame) {
        for (ScaleRange range : ranges) {
            if (range.contains(currentFrame)) {
                return range;
            }
        }
        return ranges.get(ranges.size() - 1);
    }

    /**
     * Progress is clamped to 0..1. Frame 55 in the 52-57 range, which ramps from 2 to 1, gives
     * progress 3/5 = 0.6 and value 2 - 0.6 = 1.4.
     */
    public float valueAt(int currentFrame) {
        if (startValue == endValue) return startValue;
        float progress = (float) (currentFrame - startFrame) / (float) (endFrame - startFrame);
        if (progress < 0) progress = 0f;
        if (progress > 1) progress = 1f;
        return startValue + (endValue - startValue) * progress;
    }

    public boolean contains(int targetStartVideoFrameIndex) {
        return targetStartVideoFrameIndex >= startFrame && targetStartVideoFrameIndex <= endFrame;
    }
}
