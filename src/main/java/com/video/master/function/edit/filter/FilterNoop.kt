/*
 * Offers applyFilter, which takes an alpha value and has an empty body.
 */
package com.video.master.function.edit.filter

object FilterNoop {
    fun applyFilter(alpha: Int) {
    }

}
