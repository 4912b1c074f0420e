/*
 * Runs two shader programs in sequence as a group, each an ImageFilter built from its own vertex
 * and fragment source, in argument order.
 */
package com.video.master.gpuimage.filter;

/**
 * Filter group for composing multiple image filters.
 */
public class DualFilterGroup extends FilterGroup {


    public DualFilterGroup(String vertexShader, String fragmentShader, String vertexShader2, String fragmentShader2) {
        addFilter(new ImageFilter(vertexShader, fragmentShader));
        addFilter(new ImageFilter(vertexShader2, fragmentShader2));
    }
}
