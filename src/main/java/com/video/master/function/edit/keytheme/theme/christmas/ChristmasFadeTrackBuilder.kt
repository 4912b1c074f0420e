/*
 * Builds one filter track of solid-color fade overlays for a themed video timeline. defaultEffects
 * visits every clip index and hands the shared FilterTrack to addFadeEffects. That method creates
 * an enter overlay, whose alpha rises from 0 to 1 over the 500 ms ending at the clip's until time,
 * and an out overlay, whose alpha falls from 1 to 0 over the 500 ms starting at its before time.
 * Which of the two overlays a clip receives depends on its position in videoInfoList.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.ThemeInfoComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.FilterTrack
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationFilter

class ChristmasFadeTrackBuilder(
    themeId : Int,
    themeModel: ThemeModel
):ThemeInfoComponent(themeId,themeModel) {
    /**
     * Reused across calls to defaultEffects, and the same list object is returned to the caller,
     * so a later call clears and refills the list an earlier caller holds.
     */
    private var tracks = mutableListOf<ImageFilter>()


    // Fades in over the last 500 ms before the clip ends and fades out over the first 500 ms after it starts.
    private fun addFadeEffects(index:Int,filterTrack: FilterTrack){
        val timelineMath = TimelineMath
        val fadeDuration = 500L
        val before = timelineMath.durationBefore(videoInfoList,index)
        val until = timelineMath.durationUntil(videoInfoList,index)
        val alphaAnimation2 = AlphaAnimation2().apply {
            setFromAlpha(0f)
            setToAlpha(1f)
            setDuration(fadeDuration)
            setStartTime(until - fadeDuration)
            setEndTime(until)
            setFillAfter(true)
        }

        val newEnterFilter = AnimationFilter().apply {
            setStartTime(until - fadeDuration)
            setEndTime(until)
            setOutputWidth(height2)
            setOutputHeight(width2)
            setColor(-0xA6A7)
            this.setAnimation(alphaAnimation2)
        }

        val alphaAnimation22 = AlphaAnimation2().apply {
            setFromAlpha(1f)
            setToAlpha(0F)
            setDuration(fadeDuration)
            setStartTime(before)
            setEndTime(before + fadeDuration)
            setFillAfter(true)
        }

        val newOutFilter = AnimationFilter()
        newOutFilter.setStartTime(before)
        newOutFilter.setEndTime(before + fadeDuration)
        newOutFilter.setOutputWidth(height2)
        newOutFilter.setOutputHeight(width2)
        newOutFilter.setColor(-0xA6A7)
        newOutFilter.setAnimation(alphaAnimation22)

        // A single clip, or none, gets no fades. Otherwise the first clip gets only the enter
        // overlay, the last gets only the out overlay, and every clip between gets both; with
        // three clips that is 1 + 2 + 1 = 4 filters on the track.
        if (1 >= videoInfoList.size)
            return
        if (index != 0 && index != videoInfoList.size-1){
            filterTrack.addFilter(newEnterFilter)
            filterTrack.addFilter(newOutFilter)
        }else if (index == 0){
            filterTrack.addFilter(newEnterFilter)
        }else{
            filterTrack.addFilter(newOutFilter)
        }
    }


    override fun defaultEffects(): List<ImageFilter> {
            // Rebuilt on every call. Clearing first keeps repeated calls from stacking tracks
            // built earlier.
            tracks.clear()
            val filterTrack = FilterTrack()
            videoInfoList.indices.forEach {
                addFadeEffects(it,filterTrack)
            }
            tracks.add(filterTrack)
            return tracks
        }
}
