/*
 * Lifecycle Observer base that ignores null updates and passes each non-null reward on.
 */
package com.video.master.ad.data

import androidx.lifecycle.Observer

abstract class RewardObserver : Observer<RewardItem2> {

    override fun onChanged(t: RewardItem2?) {
        onRewardChanged(t ?: return)
    }

    abstract fun onRewardChanged(rewardItem: RewardItem2)

}
