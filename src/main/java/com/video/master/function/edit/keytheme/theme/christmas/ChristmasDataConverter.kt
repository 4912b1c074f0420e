/*
 * Turns incoming media clips into copies for the Christmas theme, each with a fresh effects store
 * and a themeType taken in turn from the picture or video array, chosen by whether its videoInfo
 * is a VideoInfo. convertEditInfo numbers the clips from zero. mergeEditInfo offsets that count by
 * the size of the list already present, so appended clips continue the rotation. prepareEditInfo
 * only defers to the interface default.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import com.video.master.function.edit.data.AdjustValueStore
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter
import com.video.master.utils.log.DebugLog

internal class ChristmasDataConverter : ThemeDataConverter {

    /**
     * Array order sets the rotation for picture clips: positions 0, 1 and 2 get Snow, Start and
     * Halo, and then the cycle repeats.
     */
    var picFunctionTypes: Array<KeyThemeFunctionType> = arrayOf(
        KeyThemeFunctionType.ChristmasPicFunctionSnow,
        KeyThemeFunctionType.ChristmasPicFunctionStart,
        KeyThemeFunctionType.ChristmasPicFunctionHalo
    )
        private set

    /**
     * Same rotation for video clips, using the video variants.
     */
    var videoFunctionTypes: Array<KeyThemeFunctionType> = arrayOf(
        KeyThemeFunctionType.ChristmasVideoSnow,
        KeyThemeFunctionType.ChristmasVideoStart,
        KeyThemeFunctionType.ChristmasVideoHalo
    )
        private set

    private fun assignFunctionTypes(
        userEditInfos: List<MediaClip>?,
        newEditInfos: List<MediaClip>
    ): List<MediaClip> {
        val picCount = picFunctionTypes.size
        val videoCount = videoFunctionTypes.size
        val size = newEditInfos.size
        val functionTypeList: MutableList<MediaClip> = ArrayList(size)
        for (i in 0 until size) {
            val copy = MediaClip.copyOf(newEditInfos[i])
            // copyOf shares the effects store, so the copy gets a fresh one; the caller's clip keeps
            // its adjust values and themeType.
            copy.effects = AdjustValueStore()
            // 类型按整体位置轮换，追加时从已有列表之后继续
            val index = i + (userEditInfos?.size ?: 0)
            // Picture and video clips share one counter, so with 2 existing clips a new picture at
            // i = 1 gets index 3 and picFunctionTypes[0], Snow, whatever kinds the earlier clips
            // were.
            copy.themeType = if (copy.videoInfo is VideoInfo) {
                if (videoFunctionTypes.isEmpty()) {
                    KeyThemeFunctionType.DefaultVideo
                } else {
                    videoFunctionTypes[index % videoCount]
                }
            } else {
                if (picFunctionTypes.isEmpty()) {
                    KeyThemeFunctionType.DefaultPic
                } else {
                    picFunctionTypes[index % picCount]
                }
            }
            functionTypeList.add(copy)
        }
        val result = functionTypeList.toList()
        DebugLog.debug(
            "ChristmasThemeEffect",
            "FunctionTypeList:" + result.joinToString(transform = { it.themeType.toString() }),
        )
        return result
    }

    override fun prepareEditInfo(editInfoList: List<MediaClip>): List<MediaClip> {
        return super.prepareEditInfo(editInfoList)
    }

    override fun mergeEditInfo(
        oldEditInfoList: List<MediaClip>,
        newEditInfo: List<MediaClip>
    ): List<MediaClip> {
        // The result holds only copies of newEditInfo; the old list contributes just its size as
        // the rotation offset.
        return assignFunctionTypes(oldEditInfoList, newEditInfo)
    }

    override fun convertEditInfo(originalEditInfo: List<MediaClip>): List<MediaClip> {
        return assignFunctionTypes(null, originalEditInfo)
    }
}
