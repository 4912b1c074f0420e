/*
 * Closes the host Activity when an animation ends: it sets result code 1010 with a
 * KEY_HIDE_FLOATING extra set to true, then finishes. If the fragment has no Activity attached,
 * nothing happens.
 */
package com.video.master.ad.rewards.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent

/**
 * 动画结束后关闭所在 Activity
 *
 */
class CloseOnEndListener internal constructor(
    private val fragment: RewardGuideUnlockNextFragment
) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        fragment.activity?.run {
            val intent = Intent()
            // 通知 Activity 去掉小窗
            intent.putExtra("KEY_HIDE_FLOATING", true)
            setResult(1010, intent.putExtra("KEY_HIDE_FLOATING", true))
        }
        fragment.activity?.finish()
    }

}
