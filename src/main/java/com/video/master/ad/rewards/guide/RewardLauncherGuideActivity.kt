/*
 * Runs a full-screen guide activity, launched either from an activity or from a fragment. It picks
 * a child fragment from an integer entrance code in the intent and places it in the layout's
 * container. shouldShow checks ad configuration, purchase state, startup priority and two
 * preference flags; when every check passes, it starts the guide with entrance 3 for the "animal"
 * channel group and 2 for any other group. Both launchers use request code 101, so callers receive
 * the result under that code.
 */
package com.video.master.ad.rewards.guide

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.video.adsdk.config.AdConfigManager
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.base.activity.BaseActivity
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.camera.CameraPrefs
import com.video.master.reward.RewardState
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.SubscribeStyleManager

class RewardLauncherGuideActivity : BaseActivity() {
    companion object {
        /**
         * Returns true only after it has started the activity, so the caller knows the guide has
         * taken over; false means nothing was launched.
         */
        fun shouldShow(activity: Activity): Boolean {
            // The startup order that the launcher follows: empty or "1" puts the subscription page
            // before the reward guide, so the guide comes after it.
            val guideStyle = SubscribeStyleManager.getStyleConfig().startupPriority
            val ok = guideStyle.isEmpty() || "1" == guideStyle
            val prefs = AppCore.getInstance().prefs
            // A missing preference defaults to true, so hasFrontVideoTest holds unless the pref is
            // false and the launch is not marked.
            val showFrontResult = prefs.getBoolean("key_show_front_result", true)
            val hasFrontVideoTest = CameraPrefs.isLaunchMarked() || showFrontResult

            // Every condition must hold. For example, with ads configured and no purchase, a
            // startupPriority of "2" still returns false.
            if (hasFrontVideoTest && AdConfigManager.isConfigured
                && !PayManager.isPurchased()
                && ok
                && !prefs.getBoolean("key_is_update_user", false)
            ) { //之前不是新用户的不在给引导页
                if ("animal" == BuyChannelInfo.getInstance().channelGroup) {
                    start(activity, 3)
                } else {
                    start(activity, 2)
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun start(context: Activity, entrance: Int) {
            val intent = Intent(context, RewardLauncherGuideActivity::class.java)
            intent.putExtra("key_entrance", entrance)
            context.startActivityForResult(intent, 101)
        }

        fun startFromFragment(fragment: Fragment, entrance: Int, pivotX: Float, pivotY: Float) {
            val intent = Intent(fragment.requireContext(), RewardLauncherGuideActivity::class.java)
            intent.putExtra("key_entrance", entrance)
            intent.putExtra("key_pivot_x", pivotX)
            intent.putExtra("key_pivot_y", pivotY)
            // Starting through the fragment sends the result to that fragment's onActivityResult
            // rather than the host activity's.
            fragment.startActivityForResult(intent, 101)
        }
    }

    /**
     * The fragment is created lazily, only when entrance 0 selects it.
     */
    private val videoFragment: RewardVideoListFragment by lazy {
        RewardVideoListFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The color string carries an alpha of cc, making the window background semi-transparent
        // black.
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#cc000000")))
        setContentView(R.layout.activity_reward_guide)

        //背景做成type为dim的style?
        val entrance = intent.getIntExtra("key_entrance", 0)
        val pivotX = intent.getFloatExtra("key_pivot_x", -1f)
        val pivotY = intent.getFloatExtra("key_pivot_y", -1f)
        // For example, entrance 1 falls to the else branch, which shows the unlock-next fragment
        // if a reward was already claimed today and otherwise the launcher guide fragment.
        val subFragment = when (entrance) {
            0 -> videoFragment
            3 -> RewardGuideVideoFragment.newInstance(
                "Animal", 3
            )

            2 -> FrontCartoonFragment.newInstance()
            else -> {
                if (RewardState.hasRewardToday()) {
                    RewardGuideUnlockNextFragment.newInstance(pivotX, pivotY)
                } else {
                    RewardLauncherGuideFragment.newInstance(entrance, pivotX, pivotY)
                }
            }
        }
        // replace swaps out anything already in the container, including a fragment restored from
        // saved state, so only one child shows; commitAllowingStateLoss lets the commit proceed
        // after state is saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.subFragmentContainer, subFragment)
            .commitAllowingStateLoss()
    }

    /**
     * The override does not call super, so the back key neither finishes the activity nor pops
     * fragments.
     */
    override fun onBackPressed() {
    }

}
