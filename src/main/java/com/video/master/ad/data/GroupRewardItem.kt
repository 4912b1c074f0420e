/*
 * Reward entry that only carries a group type string; its unlock type and unlock key both throw
 * UnsupportedOperationException.
 */
package com.video.master.ad.data

class GroupRewardItem(private val groupRewardType: String) : RewardItem2 {

  val rewardItems: List<RewardItem2> = ArrayList()

  override fun getRewardType(): String {
    return groupRewardType
  }

  override fun getUnlockType(): RewardUnlockType {
    throw UnsupportedOperationException()
  }

  override fun convertUnlockKey(): String {
    throw UnsupportedOperationException()
  }
}
