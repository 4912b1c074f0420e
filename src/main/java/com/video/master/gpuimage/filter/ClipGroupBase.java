package com.video.master.gpuimage.filter;

/**
 * A layer filter for the clips of a theme; a time-checked one shows each layer only in its
 * times, an unchecked one shows them all.
 */
public class ClipGroupBase extends FilterChainGroup {

    public ClipGroupBase() {
        super();
    }

    public ClipGroupBase(boolean checkTime) {
        super();
        this.checkTime = checkTime;
    }

    public ClipGroupBase(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
