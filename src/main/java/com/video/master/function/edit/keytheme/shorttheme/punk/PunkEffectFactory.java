/*
 * Builds key-frame transform filters that animate a picture clip's position together with either
 * its scale or its rotation. Each public effect method pairs one key table with a FrameApplier,
 * which writes the third value of each triple into a FrameData and reports a span in milliseconds.
 * buildFrames turns the table into a frame list, and createEffect converts the clip's times into
 * 24 fps frame indices and wraps the list in a KeyFrameTransformFilter. The tables and helpers
 * keep no state between calls.
 */
package com.video.master.function.edit.keytheme.shorttheme.punk;

import com.video.master.function.template.editpage.contract.TweenAnimateParam;
import com.video.master.function.template.entity.FrameData;

import java.util.ArrayList;
import java.util.List;

public class PunkEffectFactory {
    // 41.666668 ms is the length of one frame at 24 fps
    private static KeyFrameTransformFilter createEffect(List<FrameData> frames, int width, int height, long startTime, long duration) {
        // Millisecond times become frame indices by dividing by the frame length and truncating,
        // so 100 ms gives frame 2 rather than 2.4. The remaining options are passed as constants.
        TweenAnimateParam param = new TweenAnimateParam(24, (int) (startTime / 41.666668f), (int) (duration / 41.666668f), frames, width, height, 0, 0, 0.0f, 0.0f, true, false);
        return new KeyFrameTransformFilter(param);
    }

    /**
     * Each table holds 72 strings, which buildFrames reads as 24 consecutive triples of x, y and
     * an effect value, with x measured against 1080 and y against 1920. This table's third value
     * is used as a scale.
     */
    public static final String[] scaleKeys = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
    };
    /**
     * Same 72-entry triple layout as scaleKeys, but the third value is used as a rotation by
     * rotateEffectA; B and C follow the same layout.
     */
    public static final String[] rotateKeysA = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
    };
    public static final String[] rotateKeysB = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
    };
    public static final String[] rotateKeysC = {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", ""
    };

    // Key frames from index 48 on form the tail; unless this is the last clip, the pose at 45..47
    // is held before the tail to fill any time beyond the applier's span.
    public static List<FrameData> buildFrames(String[] keys, long startTime, long duration, boolean isLast, FrameApplier applier) {
        // The applier's span in ms; the clip time beyond this span, less a 320 ms margin, decides
        // whether a hold is inserted.
        int another = applier.getStepSize();
        // The triple at 45..47 is the held pose; dividing by 1080 and 1920 turns reference-size
        // coordinates into fractions of the frame.
        float initX = Float.parseFloat(keys[45]) / 1080f;
        float initY = Float.parseFloat(keys[46]) / 1920f;
        float initScale = Float.parseFloat(keys[47]);
        // The renderer passes the clip end time as duration, so the difference is the clip's
        // length on the timeline.
        long localDuration = duration - startTime;
        // A hold is added only when the clip outlasts the span by more than 320 ms. With span 920,
        // a 1240 ms clip gets no hold and a 2000 ms clip qualifies.
        boolean useFixed = localDuration > another + 320;

        List<FrameData> frames = new ArrayList<>();
        // Stepping by 3 up to length - 1 visits n = 0, 3, ..., 69 for a 72-entry table, so n + 2
        // stays in range.
        for (int n = 0; n < keys.length - 1; n += 3) {
            float x, y, scale;
            if (n < 48) {
                x = Float.parseFloat(keys[n + 0]) / 1080f;
                y = Float.parseFloat(keys[n + 1]) / 1920f;
                scale = Float.parseFloat(keys[n + 2]);
            } else {
                // For the last clip every tail frame repeats the held pose and no hold frames are
                // added, so the animation ends on that pose.
                if (isLast) {
                    x = initX;
                    y = initY;
                    scale = initScale;
                } else {
                    x = Float.parseFloat(keys[n + 0]) / 1080f;
                    y = Float.parseFloat(keys[n + 1]) / 1920f;
                    scale = Float.parseFloat(keys[n + 2]);

                    if (n == 48) {
                        if (useFixed) {
                            // The hold length in frames is the time beyond the span. Span 920 and
                            // a 2000 ms clip give 1080 / 41.666668 ≈ 25.9, truncated to 25 frames.
                            int AllNextFilterFrames = (int) ((localDuration - another) / 41.666668f);
                            for (int i = 0; i < AllNextFilterFrames; i++) {
                                FrameData frameData = new FrameData();
                                frameData.setPositionX(initX);
                                frameData.setPositionY(initY);
                                // Hold frames go through the same applier as key frames, so the
                                // held scale or rotation is written the same way.
                                applier.applyToFrame(frameData, initScale);
                                frames.add(frameData);
                            }
                        }
                    }
                }
            }

            // Every triple, head or tail, yields one frame after any hold frames, so the holds sit
            // between the 16th and 17th key frames.
            FrameData data = new FrameData();
            data.setPositionX(x);
            data.setPositionY(y);
            applier.applyToFrame(data, scale);
            frames.add(data);
        }
        return frames;
    }

    /**
     * Strategy for the third value of each triple: applyToFrame writes it into the frame, and
     * getStepSize returns the span in ms used in the hold calculation.
     */
    public interface FrameApplier {
        void applyToFrame(FrameData data, float value);

        int getStepSize();
    }

    public static KeyFrameTransformFilter scaleEffect(int width, int height, long startTime, long duration, boolean isLast) {
        return createEffect(buildFrames(scaleKeys, startTime, duration, isLast, new FrameApplier() {
            @Override
            public void applyToFrame(FrameData data, float value) {
                // Dividing by 100 makes a value of 100 a scale of 1, applied equally to both axes.
                float scale = value / 100;
                data.setScaleX(scale);
                data.setScaleY(scale);
            }

            @Override
            public int getStepSize() {
                // The scale animation reserves 920 ms before a hold is considered, against 560 ms
                // for each rotation.
                return 920;
            }
        }), width, height, startTime, duration);
    }

    public static KeyFrameTransformFilter rotateEffectA(int width, int height, long startTime, long duration, boolean isLast) {
        return createEffect(buildFrames(rotateKeysA, startTime, duration, isLast, new FrameApplier() {
            @Override
            public void applyToFrame(FrameData data, float value) {
                // The rotation value is passed through unscaled.
                data.setRotation(value);
            }

            @Override
            public int getStepSize() {
                return 560;
            }
        }), width, height, startTime, duration);
    }

    public static KeyFrameTransformFilter rotateEffectB(int width, int height, long startTime, long duration, boolean isLast) {
        return createEffect(buildFrames(rotateKeysB, startTime, duration, isLast, new FrameApplier() {
            @Override
            public void applyToFrame(FrameData data, float value) {
                data.setRotation(value);
            }

            @Override
            public int getStepSize() {
                return 560;
            }
        }), width, height, startTime, duration);
    }

    public static KeyFrameTransformFilter rotateEffectC(int width, int height, long startTime, long duration, boolean isLast) {
        return createEffect(buildFrames(rotateKeysC, startTime, duration, isLast, new FrameApplier() {
            @Override
            public void applyToFrame(FrameData data, float value) {
                data.setRotation(value);
            }

            @Override
            public int getStepSize() {
                return 560;
            }
        }), width, height, startTime, duration);
    }
}
