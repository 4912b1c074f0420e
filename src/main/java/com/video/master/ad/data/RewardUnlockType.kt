/*
 * Unlock rules: stays unlocked all day, or only the first time.
 */
package com.video.master.ad.data

enum class RewardUnlockType {
  UNLOCK_WHOLE_DAY, // 全天内一直解锁
  UNLOCK_ONLY_ONCE // 仅第一次解锁
}
