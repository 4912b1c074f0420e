/*
 * Holds an export's frame rate and size; only the height decides the quality level.
 */
package com.video.master.function.edit.event

class ExportSize(val frameRate: Int, val width: Int, private val height: Int) {

    /**
     * 按导出高度返回清晰度等级
     * @return 480-1；720-2；1080-3；其余-0
     */
    fun getQualityLevel(): Int {
        return when (height) {
            480 -> 1
            720 -> 2
            1080 -> 3
            else -> 0
        }
    }
}
