/*
 * Records where a category's run of items starts in a sorted list; equality and hashing use only
 * the category, so startPos never tells two beans apart.
 */
package com.video.master.function.edit.magic

class MagicCategoryBean(
    val category: String,
    val startPos: Int,
) {
    override fun equals(other: Any?): Boolean {
        return when {
            other != null && other is MagicCategoryBean -> {
                category == other.category
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        return category.hashCode()
    }

    override fun toString(): String {
        return "MagicCategoryBean(category=$category, startPos=$startPos)"
    }

}
