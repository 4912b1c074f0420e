/*
 * Lets a presenter announce that its tool list has changed.
 */
package com.video.master.function.edit.common.tools

interface ToolsDataListener {
    fun onDataChanged(data: List<CommonToolsData>)
}
