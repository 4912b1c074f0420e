/*
 * Immutable holder for a single int value set once at construction.
 */
package com.video.master.abtest.model;

public class AbTestValue {


    private final int value;

    public AbTestValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
