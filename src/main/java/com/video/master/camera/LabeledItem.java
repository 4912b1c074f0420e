/*
 * Pairs a preview size with a display label, and toString returns only the label.
 */
package com.video.master.camera;

public class LabeledItem {
    public CameraController.PreviewSize mode;
    public String label;

    public LabeledItem(String label, CameraController.PreviewSize mode) {
        this.mode = mode;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
