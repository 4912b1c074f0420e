/*
 * Groups a SwirlFilter, then an ImageFilter, added in that order as one filter.
 */
package com.video.master.gpuimage.filter.effect

import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter

class SwirlFilterGroup : FilterGroup() {
	init {
		addFilter(SwirlFilter())
		addFilter(ImageFilter())
	}
}
