/*
 * Base for four-vertex quads stored as eight floats, x then y per vertex; subclasses decide which
 * slots each edge writes.
 */
package com.video.master.function.template.coords;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class TextureCoords {
    public final float[] coords = new float[8];

    /**
     * Clears the buffer, copies all eight floats and resets the position to 0 so GL reads from the
     * start; the buffer needs room for eight floats.
     */
    public void fillBuffer(FloatBuffer buffer) {
        ((Buffer) buffer).clear();
        ((Buffer) buffer.put(coords)).position(0);
    }

    public FloatBuffer toDirectBuffer() {
        // Allocates four bytes per float in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(4 * coords.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) buffer.put(coords)).position(0);
        return buffer;
    }

    /**
     * Calls the setters in left, top, right, bottom order.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
    }

    public abstract void setLeft(float left);

    public abstract void setTop(float top);

    public abstract void setRight(float right);

    public abstract void setBottom(float bottom);
}
