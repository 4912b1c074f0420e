/*
 * The media category that each KeyThemeFunctionType entry declares through defaultType.
 */
package com.video.master.function.edit.keytheme.theme

enum class DefaultType {
    PIC,
    DOUBLE_PIC,
    VIDEO,
    PIC_OR_VIDEO
}
