/*
 * Carries the row index of a filter the user just tapped.
 */
package com.video.master.gpuimage.filter.older

class FilterSelectEvent(val position: Int)
