/*
 * A named group of effect items with a mutable selection flag.
 */
package com.video.master.function.edit.artfilter.effect

class EffectCategory(
    val category: String,
    val effects: List<EffectItem>,
    isSelected: Boolean = false
) {
    var isSelected: Boolean = isSelected
}
