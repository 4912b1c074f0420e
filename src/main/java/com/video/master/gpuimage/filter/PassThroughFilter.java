/*
 * Renders the input as is through the no-filter vertex and fragment shaders.
 */
package com.video.master.gpuimage.filter;

/**
 * Draws its input unchanged.
 */
public class PassThroughFilter extends ImageFilter {

    public PassThroughFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
