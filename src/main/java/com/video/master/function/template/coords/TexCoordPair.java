/*
 * Holds one flipped and one normal coordinate set; the getters return these same instances, so
 * edits made through them are shared.
 */
package com.video.master.function.template.coords;

public class TexCoordPair {
    private final FlippedCoords flipped = new FlippedCoords();
    private final NormalCoords normal = new NormalCoords();

    public NormalCoords getNormalCoords() {
        return normal;
    }

    public FlippedCoords getFlippedCoords() {
        return flipped;
    }
}
