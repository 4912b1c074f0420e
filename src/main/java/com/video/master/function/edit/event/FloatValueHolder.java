/*
 * Mutable holder for one float: set at construction, then read and replaced through getValue and
 * setValue.
 */
package com.video.master.function.edit.event;

public class FloatValueHolder {
    private float value;

    public FloatValueHolder(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
