/*
 * Reward contract: a type string, an unlock rule and its key.
 */
package com.video.master.ad.data

interface RewardItem2 {
  fun getRewardType(): String

  fun getUnlockType(): RewardUnlockType

  fun convertUnlockKey(): String
}
