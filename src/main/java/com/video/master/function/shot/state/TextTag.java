/*
 * Holds a label string set at construction; the int argument is not stored.
 */
package com.video.master.function.shot.state;

public class TextTag {
    private String label;

    public TextTag(int id, String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
