/*
 * Assigns a theme function and trim duration to each clip, walking the clips in a single pass.
 * Each clip is reset and changed in place, and a copy goes to the result. Three rotating indices
 * pick from the video, double-picture and single-picture arrays. Each wraps on its own and is
 * never reset by the other clip kinds. A counter counts picture slots since the last video or
 * since the last filled group of four. When a picture lands on the second slot, it is paired with
 * the next picture. That pair yields one output clip, so the result can be shorter than the input.
 */
package com.video.master.function.edit.keytheme.theme.memories

import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.MediaFileInfo
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter

/**
 * DataConverter for Memories theme.
 * Videos → VideoFunctionOne / Two (round-robin); a video restarts the picture group.
 * The second picture of a group is paired with the following picture → DoublePicFunctionOne / Two.
 * Remaining pictures → PicFunctionOne / Two / Three (round-robin); a group holds four pictures.
 */
class ThemeFunctionAssigner : ThemeDataConverter {

    private val picFunctions = arrayOf(
        KeyThemeFunctionType.PicFunctionOne,
        KeyThemeFunctionType.PicFunctionTwo,
        KeyThemeFunctionType.PicFunctionThree
    )
    private val videoFunctions = arrayOf(
        KeyThemeFunctionType.VideoFunctionOne,
        KeyThemeFunctionType.VideoFunctionTwo
    )
    private val doublePicFunctions = arrayOf(
        KeyThemeFunctionType.DoublePicFunctionOne,
        KeyThemeFunctionType.DoublePicFunctionTwo
    )

    /**
     * The do-while reads index 0 before any check, so an empty input throws instead of returning
     * an empty list.
     */
    override fun convertEditInfo(originalEditInfo: List<MediaClip>): List<MediaClip> {
        val list = ArrayList<MediaClip>()
        var picIndex = 0
        var videoIndex = 0
        var doublePicIndex = 0

        var index = 0
        var count = 0
        do {
            // Adjust values are reset on the original clip before it is copied, so both the
            // original and the copy lose them.
            originalEditInfo[index].effects.resetAdjustValues()

            // A video takes the next video function, restarts the picture group, and skips the
            // picture logic through continue.
            if (originalEditInfo[index].videoInfo is VideoInfo) {
                if (videoFunctions.isEmpty()) {
                    originalEditInfo[index].themeType = KeyThemeFunctionType.DefaultVideo
                } else {
                    originalEditInfo[index].themeType = videoFunctions[videoIndex]
                }
                videoIndex++
                if (videoIndex >= videoFunctions.size) videoIndex = 0
                list.add(MediaClip.copyOf(originalEditInfo[index]))
                index++
                count = 0
                continue
            }

            count++
            var handledDoublePic = false
            // Pairing needs the second slot of the group and a following clip whose info is a
            // MediaFileInfo. The following clip is attached as a sub-item and never gets its own
            // output entry.
            if (count == 2
                && index + 1 <= originalEditInfo.size - 1
                && originalEditInfo[index + 1].videoInfo is MediaFileInfo
            ) {
                if (doublePicFunctions.isNotEmpty()) {
                    val infos = arrayOf(
                        originalEditInfo[index + 1].videoInfo as MediaFileInfo
                    )
                    (originalEditInfo[index].videoInfo as MediaFileInfo).subItems = infos
                    originalEditInfo[index].themeType = doublePicFunctions[doublePicIndex]

                    val dw = originalEditInfo[index].videoInfo.scaledWidth.toFloat() /
                            originalEditInfo[index].videoInfo.scaledHeight
                    val sdw = originalEditInfo[index + 1].videoInfo.scaledWidth.toFloat() /
                            originalEditInfo[index + 1].videoInfo.scaledHeight
                    // If one picture is wider than tall and the other is taller than wide, the
                    // pair drops from Two to One. The double-picture index still advances.
                    if ((dw > 1 && sdw < 1 || dw < 1 && sdw > 1)
                        && originalEditInfo[index].themeType == KeyThemeFunctionType.DoublePicFunctionTwo
                    ) {
                        originalEditInfo[index].themeType = KeyThemeFunctionType.DoublePicFunctionOne
                    }

                    doublePicIndex++
                    if (doublePicIndex >= doublePicFunctions.size) doublePicIndex = 0

                    // Both pictures get the pair's duration. Only the first is copied out,
                    // carrying the second through subItems.
                    originalEditInfo[index].trim.setDuration(
                        originalEditInfo[index].themeType.duration * 1000L
                    )
                    originalEditInfo[index + 1].trim.setDuration(
                        originalEditInfo[index].themeType.duration * 1000L
                    )
                    list.add(MediaClip.copyOf(originalEditInfo[index]))
                    index += 2 // consume both pictures of the pair
                    count++   // the pair takes two places in the group
                    handledDoublePic = true
                }
            }

            // A lone picture takes the next picture function. The last clip of the input is
            // instead fixed at 3000 * 1000.
            if (!handledDoublePic) {
                if (picFunctions.isNotEmpty()) {
                    originalEditInfo[index].themeType = picFunctions[picIndex]
                } else {
                    originalEditInfo[index].themeType = KeyThemeFunctionType.DefaultPic
                }
                originalEditInfo[index].trim.setDuration(
                    originalEditInfo[index].themeType.duration * 1000L
                )
                if (index == originalEditInfo.size - 1) {
                    originalEditInfo[index].trim.setDuration(3000 * 1000L)
                }
                picIndex++
                if (picIndex >= picFunctions.size) picIndex = 0
                list.add(MediaClip.copyOf(originalEditInfo[index]))
                index++
            }

            // For example, pictures P1 to P6 yield P1 as PicOne, P2 and P3 as DoubleOne (count
            // reaches 3), P4 as PicTwo (count 4, reset), P5 as PicThree, and P6 alone as PicOne,
            // because no clip follows it.
            if (count == 4) {
                count = 0
            }
        } while (index != originalEditInfo.size)

        return list
    }
}
