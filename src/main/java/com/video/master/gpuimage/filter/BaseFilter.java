package com.video.master.gpuimage.filter;

import com.video.master.function.edit.data.AdjustType;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An adjustment filter (brightness, contrast...) whose value changes along the video: each
 * segment holds the value for a time range, and the segment of the drawn time gives the value.
 * Filters sort by their adjustment's id, which fixes the order in which they run.
 */
public abstract class BaseFilter extends ImageFilter implements Comparable<BaseFilter> {

    /** The value of a time range [start, end] in ms. */
    public static class Segment {
        public long start;
        public long end;
        public float value;
    }

    private List<Segment> segments = new ArrayList<>();

    public BaseFilter() {
        super();
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments == null ? new ArrayList<>() : segments;
    }

    /** Sends an adjustment value (in the type's own range) to the shader. */
    public abstract void applyValue(float value);

    public abstract AdjustType getType();

    @Override
    public int compareTo(BaseFilter other) {
        return Integer.compare(getType().getId(), other.getType().getId());
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        for (Segment segment : segments) {
            if (timeMs >= segment.start && timeMs <= segment.end) {
                applyValue(segment.value);
                break;
            }
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer, timeMs);
    }
}
