/*
 * Turns an ArtFilterConfig into a GPU image filter. createFilter first requires the resource to be
 * downloaded and the class type to be in the supported list. It then picks a filter by class type
 * and, for types 4 and 1, by filter id. Every other case falls back to a plain ImageFilter.
 * isCustomFilter is separate and only checks the id against the preset name list.
 */
package com.video.master.function.edit.artfilter;

import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.art.stylize.CartonFilter;
import com.video.master.gpuimage.filter.art.stylize.OilPaintingFilter;
import com.video.master.gpuimage.filter.art.flame.FlameFilter;
import com.video.master.gpuimage.filter.art.cartoon.BallPenFilter;
import com.video.master.gpuimage.filter.art.cartoon.Cartoon3dPaintFilter;
import com.video.master.gpuimage.filter.art.cartoon.CartoonLutFilter;
import com.video.master.gpuimage.filter.art.sticker.FrameStickerFilter;

import java.util.Arrays;
import java.util.List;

public class ArtFilterFactory {

    /**
     * Only isReadyToApply reads this list, through contains, so the order of entries has no
     * effect. A type missing from it always yields the plain filter.
     */
    private static final List<Integer> supportedArtClassTypes = Arrays.asList(1, 2, 4, 3);

    /**
     * Ids missing from this list count as custom, including ids that createFilter still handles,
     * such as "Oil Painting", "Super Toon" and every flame id.
     */
    private static final List<String> presetFilterNames = Arrays.asList(
            "none",
            "Carton",
            "Blackboard",
            "Inked",
            "Art Sketch",
            "Watercolor");

    public static ImageFilter createFilter(ArtFilterConfig config) {
        if (!isReadyToApply(config)) {
            return new ImageFilter();
        }
        // Only OilPaintingFilter and FlameFilter take the intensity; the other filters ignore it.
        float intensity = config.getIntensity();
        int artClassType = config.getArtClassType();
        // An id that no case matches leaves the switch and falls through to the plain filter at
        // the end of the method.
        if (artClassType == 4) {
            switch (config.getFilterId()) {
                case "Carton": {
                    return new CartonFilter(1);
                }
                case "Blackboard": {
                    return new CartonFilter(2);
                }
                case "Inked": {
                    return new CartonFilter(3);
                }
                case "Oil Painting": {
                    return new OilPaintingFilter(intensity);
                }
                case "Super Toon": {
                    return new CartoonLutFilter(1);
                }
                case "Ball Pen": {
                    return new BallPenFilter();
                }
                // These two ids build the same filter with the same argument, so they render
                // identically.
                case "Art Sketch":
                case "Watercolor": {
                    return new CartoonLutFilter(2);
                }
                case "3D Paint": {
                    return new Cartoon3dPaintFilter();
                }
            }
        } else if (artClassType == 1) {
            switch (config.getFilterId()) {
                case "Red Flame":
                    return new FlameFilter(0, intensity);
                case "Color Flame":
                    return new FlameFilter(4, intensity);
                case "Blue Flame":
                    return new FlameFilter(1, intensity);
                case "Purple Flame":
                    return new FlameFilter(2, intensity);
                case "Yellow Flame":
                    return new FlameFilter(3, intensity);
            }
        } else if (artClassType == 2) {
            // this class type has no filter of its own
        } else if (artClassType == 3) {
            // Type 3 passes the whole config to the sticker filter, so no filter id is checked
            // here.
            return new FrameStickerFilter(config);
        }
        // Reached for type 2 and for any type 4 or type 1 id that no case matched.
        return new ImageFilter();
    }

    public static boolean isCustomFilter(ArtFilterConfig config) {
        return !presetFilterNames.contains(config.getFilterId());
    }

    /**
     * The download check runs first, so a supported type whose resource is not yet downloaded
     * still gets the plain filter.
     */
    private static boolean isReadyToApply(ArtFilterConfig config) {
        if (!config.isResourceDownloaded()) {
            return false;
        }
        return supportedArtClassTypes.contains(config.getArtClassType());
    }
}
