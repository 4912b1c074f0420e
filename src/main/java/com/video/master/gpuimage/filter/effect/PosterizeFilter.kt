package com.video.master.gpuimage.filter.effect

/**
 * The posterize effect of the glitch list: the colour-level filter, under the effect package.
 */
class PosterizeFilter : com.video.master.gpuimage.filter.PosterizeFilter()
