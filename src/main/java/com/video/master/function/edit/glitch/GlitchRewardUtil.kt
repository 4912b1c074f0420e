/*
 * Builds an edit_glitch reward group with one unlock item for each record whose glitch is premium,
 * so a glitch that appears in several records gives several items.
 */
package com.video.master.function.edit.glitch

import com.video.master.ad.data.GroupRewardItem
import com.video.master.ad.data.RewardItem2
import com.video.master.function.edit.glitch.data.GlitchRecord

fun List<GlitchRecord>.buildRewardGroup(): GroupRewardItem {
    val rewardList = ArrayList<RewardItem2>()
    forEach {
        if (it.glitch.isPremium) {
            rewardList.add(GlitchRewardUnlock(it.glitch))
        }
    }
    return GroupRewardItem("edit_glitch").apply {
        val list = rewardItems as MutableList<RewardItem2>
        list.addAll(rewardList)
    }
}
