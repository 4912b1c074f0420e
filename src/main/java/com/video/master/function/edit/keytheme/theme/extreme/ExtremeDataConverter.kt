/*
 * Assigns a theme function type and a display duration to each clip of an extreme-theme edit list
 * and returns copies of the results. convertList walks the input once, cycling videos through
 * videoFunctions and pictures through pictureFunctions. It folds the second picture of a run
 * together with the next picture into one double-picture clip. The theme type and trim are written
 * onto the input clips themselves before each is copied with MediaClip.copyOf, so callers see
 * those changes in the list they passed. mergeEditInfo and convertEditInfo both route into
 * convertList.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.MediaFileInfo
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter
import com.video.master.utils.LogUtils2
import kotlin.math.abs

class ExtremeDataConverter :ThemeDataConverter {



    private val pictureFunctions = arrayOf(
        KeyThemeFunctionType.ExtremePicFunctionOne,
        KeyThemeFunctionType.ExtremePicFunctionTwo,
        KeyThemeFunctionType.ExtremePicFunctionThree,
        KeyThemeFunctionType.ExtremePicFunctionFour
    )

    private val videoFunctions = arrayOf(
        KeyThemeFunctionType.ExtremeVideoFunctionOne,
        KeyThemeFunctionType.ExtremeVideoFunctionTwo
    )

    private val doublePictureFunctions = arrayOf(
        KeyThemeFunctionType.ExtremeDoublePicFunctionOne,
        KeyThemeFunctionType.ExtremeDoublePicFunctionTwo
    )


    override fun prepareEditInfo(editInfoList: List<MediaClip>): List<MediaClip> {
        return super.prepareEditInfo(editInfoList)
    }

    /**
     * Expects at least one clip, since index 0 is read before any size check. The loop ends only
     * when i lands exactly on editInfoList.size; the merge path advances by two only after
     * checking that i + 1 is a valid index, so i cannot step past the end. Example for six
     * pictures: P1 single, P2+P3 double, P4 single (the counter resets at 4), P5 single, P6 single
     * because no picture follows it, giving five clips.
     */
    private fun convertList(oldEditInfoList:List<MediaClip>?,editInfoList:List<MediaClip>):List<MediaClip>{
        val newEditList = mutableListOf<MediaClip>()

        var currentPictureFuncIndex = 0
        var currentVideoFuncIndex = 0
        var currentDoublePictureIndex = 0


        // Position of the current picture within its run. A video resets it to 0, and reaching 4
        // resets it as well, so the single, double, single pattern repeats.
        var pictureSize = 0
        var i =0
        while (true){
            editInfoList[i].effects.resetAdjustValues()
            val videoInfo = editInfoList[i].videoInfo
            if (videoInfo is VideoInfo){
                if (videoFunctions.isEmpty()){
                    editInfoList[i].themeType = KeyThemeFunctionType.DefaultVideo
                }else{
                    editInfoList[i].themeType = videoFunctions.get(currentVideoFuncIndex)
                }
                currentVideoFuncIndex++
                if (currentVideoFuncIndex >= videoFunctions.size)
                    currentVideoFuncIndex = 0

                pictureSize = 0

                newEditList.add(MediaClip.copyOf(editInfoList.get(i)))
                i++

                if (i == editInfoList.size)
                    break
            }else{
                pictureSize++
                // The second picture of a run is merged with the following picture into one double-picture clip.
                if (pictureSize == 2 && i + 1 <= editInfoList.size - 1){
                    val nextItem = editInfoList[i+1]
                    if ((nextItem.videoInfo is MediaFileInfo) && doublePictureFunctions.isNotEmpty()){
                        (editInfoList[i].videoInfo as MediaFileInfo).setSubItems(arrayOf(nextItem.videoInfo as MediaFileInfo))
                        editInfoList[i].themeType = doublePictureFunctions[currentDoublePictureIndex]


                        val first =  editInfoList[i].videoInfo.scaledWidth.toFloat() /  editInfoList[i].videoInfo.scaledHeight.toFloat()
                        val second =  editInfoList[i+1].videoInfo.scaledWidth.toFloat() /  editInfoList[i + 1].videoInfo.scaledHeight.toFloat()
                        val outputRatio = VideoEditDataManager.getInstance().outputParams.cropRatio.getRatio()
                        // Near a 16:9, 9:16 or 4:5 output ratio (within 0.01), the pair always
                        // uses ExtremeDoublePicFunctionTwo. Otherwise, when one picture is wider
                        // than tall and the other taller than wide, Two is swapped for One. The
                        // cycling index still advances either way.
                        if (abs(outputRatio - 16f / 9f) <= 0.01f
                            || abs(outputRatio - 9f / 16f) <= 0.01f
                            || abs(outputRatio - 4f / 5f) <= 0.01f){
                            editInfoList[i].themeType = KeyThemeFunctionType.ExtremeDoublePicFunctionTwo
                        }else if (first > 1f && second < 1f || first < 1f && second > 1f){
                            if (editInfoList[i].themeType == KeyThemeFunctionType.ExtremeDoublePicFunctionTwo)
                                editInfoList[i].themeType = KeyThemeFunctionType.ExtremeDoublePicFunctionOne
                        }

                        currentDoublePictureIndex++
                        if (currentDoublePictureIndex >= doublePictureFunctions.size)
                            currentDoublePictureIndex = 0

                        // Both pictures get the merged type's duration scaled by 1000, but only
                        // the first clip, which now carries the second as a sub-item, is copied
                        // into the result.
                        editInfoList[i].trim.setDuration(editInfoList[i].themeType.duration * 1000L)
                        editInfoList[i + 1].trim.setDuration(editInfoList[i].themeType.duration*1000L)

                        newEditList.add(MediaClip.copyOf(editInfoList.get(i)))
                        // Counts the consumed second picture, so the next picture becomes number 4
                        // and resets the run.
                        pictureSize++
                        i+=2
                        if (i == editInfoList.size)
                            break
                        continue
                    }
                }

                if (pictureFunctions.isNotEmpty()){
                    editInfoList[i].themeType = pictureFunctions[currentPictureFuncIndex]
                }else{
                    editInfoList[i].themeType = KeyThemeFunctionType.DefaultPic
                }
                // Single pictures are trimmed to their type's duration scaled by 1000, while
                // videos keep their existing trim.
                editInfoList[i].trim.setDuration(editInfoList[i].themeType.duration*1000L)

                currentPictureFuncIndex++
                if (currentPictureFuncIndex >= pictureFunctions.size)
                    currentPictureFuncIndex = 0

                newEditList.add(MediaClip.copyOf(editInfoList.get(i)))
                i++
                if (i == editInfoList.size)
                    break

                if (pictureSize == 4){
                    pictureSize = 0
                }
            }
        }

        LogUtils2.debug("devuser","new size = ${newEditList.size}")
        val functionList = newEditList.toList()
        LogUtils2.debug("devuser",
            "FunctionTypeList:${functionList.joinToString {
                "${it.themeType}, start = ${it.trim.getStartTime()} , end = ${it.trim.getEndTime()}"
            }}")
        return functionList
    }
    override fun mergeEditInfo(
        oldEditInfoList: List<MediaClip>,
        newEditInfo: List<MediaClip>
    ): List<MediaClip> {
        return  convertList(oldEditInfoList.toList(),newEditInfo)
    }

    override fun convertEditInfo(originalEditInfo: List<MediaClip>): List<MediaClip> {
        return convertList(null,originalEditInfo)
    }
}
