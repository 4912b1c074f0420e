/*
 * Reshapes a clip list before a theme is applied. prepareEditInfo keeps each clip in order. It
 * tags picture-file clips DefaultPic and other clips DefaultVideo, and expands any sub items into
 * extra DefaultPic clips placed right after their parent. mergeEditInfo by default ignores the old
 * list and prepares only the new clips. convertEditInfo has no default, so each implementer must
 * supply it.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.data.AdjustValueStore
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.MediaFileInfo
import com.video.master.function.edit.data.TrimInfo

interface ThemeDataConverter {
    /**
     * 用于把数据进行加工
     */
    fun prepareEditInfo(oldInfoList: List<MediaClip>): List<MediaClip> {
        val newEditList = mutableListOf<MediaClip>()
        for (clip in oldInfoList) {
            newEditList.add(clip)
            // Input clips are changed in place: trim, themeType and subItems.
            if (clip.videoInfo is MediaFileInfo) {
                val videoInfo = clip.videoInfo as MediaFileInfo
                val subItems = videoInfo.subItems
                if (subItems?.isNotEmpty() == true) {
                    // Halves the parent's trim. Example: 0..8,000,000 becomes 0..4,000,000. Each
                    // sub item then becomes its own clip built from the parent's trim duration.
                    clip.trim.setEndTime(clip.trim.startTime + (clip.trim.endTime - clip.trim.startTime) / 2)
                    for (subItem in subItems) {
                        val mediaClip = MediaClip(
                            subItem,
                            TrimInfo(clip.trim.duration),
                            AdjustValueStore(),
                            KeyThemeFunctionType.DefaultPic
                        )
                        newEditList.add(mediaClip)
                    }
                    // Emptying subItems stops a second pass from expanding the same file again.
                    videoInfo.subItems = arrayOf()
                } else {
                    clip.trim.setEndTime(clip.trim.startTime + 3000000L)
                }
                clip.themeType = KeyThemeFunctionType.DefaultPic
            } else {
                clip.themeType = KeyThemeFunctionType.DefaultVideo
            }
        }
        return newEditList
    }

    fun convertEditInfo(editInfoList: List<MediaClip>): List<MediaClip>

    /**
     * 合并数据，默认只加工新数据
     */
    fun mergeEditInfo(
        oldEditInfoList: List<MediaClip>,
        newEditInfo: List<MediaClip>
    ): List<MediaClip> {
        return prepareEditInfo(newEditInfo)
    }
}
