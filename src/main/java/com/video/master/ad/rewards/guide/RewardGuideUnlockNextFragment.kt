/*
 * Shows a reward-guide card that records a guide-next-day state and reports a show event. The card
 * then grows out of a pivot point passed to newInstance while four decoration images fly out from
 * its center. onViewCreated hides the views and waits until the main looper is idle, then posts
 * the enter animation to the root so that layout sizes are known. Tapping the button reports a
 * click and plays the reverse: the decorations shrink back to the center, the root shrinks toward
 * the pivot, and CloseOnEndListener ends the Activity. Every animation method reads binding, so
 * onCreateView must already have run.
 */
package com.video.master.ad.rewards.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.annotation.Px
import androidx.databinding.DataBindingUtil
import com.video.master.R
import com.video.master.base.fragment.BaseFragment
import com.video.master.reward.RewardState
import com.video.master.databinding.FragmentRewardGuideUnlockNextBinding
import com.video.master.statistics.StatisticsTools

class RewardGuideUnlockNextFragment : BaseFragment() {

    companion object {
        private const val KEY_PIVOT_X = "key_pivot_x"
        private const val KEY_PIVOT_Y = "key_pivot_y"

        /**
         * The pivot is in pixels in the root's own coordinates. Both animations use it as the
         * root's scale pivot, so the card grows from and shrinks back toward that point.
         */
        fun newInstance(
            @Px pivotX: Float,
            @Px pivotY: Float
        ): RewardGuideUnlockNextFragment {
            val bundle = Bundle().apply {
                putFloat(KEY_PIVOT_X, pivotX)
                putFloat(KEY_PIVOT_Y, pivotY)
            }
            return RewardGuideUnlockNextFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Assigned in onCreateView. Any earlier access throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentRewardGuideUnlockNextBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment system adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate<FragmentRewardGuideUnlockNextBinding>(
            inflater,
            R.layout.fragment_reward_guide_unlock_next,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so a recreated view records the state again.
        RewardState.recordGuideNextDay()

        binding.btnGetLayout.setOnClickListener {
            StatisticsTools.uploadEvent("c000_ads_onedayvip_tmr_click")
            playExitAnimation()
        }

        // Views start hidden so the card does not flash at full size before the enter animation
        // scales it up from 0.
        hideViews()
        // Returning false removes the idle handler after its first run, so the enter animation is
        // scheduled once per onViewCreated.
        Looper.myQueue().addIdleHandler {
            postEnterAnimation()
            false
        }

        StatisticsTools.uploadEvent("c000_ads_onedayvip_tmr_show")
    }

    private fun hideViews() {
        binding.ivDecorate1.visibility = View.INVISIBLE
        binding.ivDecorate2.visibility = View.INVISIBLE
        binding.ivDecorate3.visibility = View.INVISIBLE
        binding.ivDecorate4.visibility = View.INVISIBLE
        binding.root.visibility = View.INVISIBLE
    }

    private fun postEnterAnimation() {
        // Posting to the root defers the work until after layout, so width, height and each
        // decoration's x and y hold laid-out values.
        binding.root.post {
            playEnterAnimation()
        }
    }

    private fun playEnterAnimation() {
        // Bundle.getFloat returns 0 for a missing key, so the gapTopBackground fallback is used only
        // when arguments is null.
        binding.root.pivotX = arguments?.getFloat(KEY_PIVOT_X)
            ?: binding.gapTopBackground.right.toFloat()
        binding.root.pivotY = arguments?.getFloat(KEY_PIVOT_Y)
            ?: binding.gapTopBackground.bottom.toFloat()

        // The interpolator set on the AnimatorSet is applied to each of the four child animators.
        val animatorSet = AnimatorSet()
        // The decorations fly out from the root's center.
        val centerX: Float = binding.root.width / 2F
        // For a 1080×1920 root, the center is (540, 960).
        val centerY: Float = binding.root.height / 2F
        // Scale is set to 0 before the root becomes visible, so the card appears from nothing at
        // the pivot.
        binding.root.scaleX = 0F
        binding.root.scaleY = 0F
        binding.root.visibility = View.VISIBLE
        animatorSet.interpolator = OvershootInterpolator()

        animatorSet.playTogether(
            createEnterAnimator(centerX, centerY, binding.ivDecorate1),
            createEnterAnimator(centerX, centerY, binding.ivDecorate2),
            createEnterAnimator(centerX, centerY, binding.ivDecorate3),
            createEnterAnimator(centerX, centerY, binding.ivDecorate4)
        )

        // This runs in parallel with the decoration set. It lasts 300 ms with an overshoot, so the
        // card briefly grows past full size before settling.
        binding.root.animate()
            .scaleX(1F)
            .scaleY(1F)
            .setDuration(300)
            .setInterpolator(OvershootInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                }
            })
            .start()

        animatorSet.start()
    }

    /**
     * Moves the view so its top-left corner sits at the center, then animates it back to its
     * laid-out place. view.x is left plus the current translationX, so the offset is exact only
     * while translation starts at 0. Example: centerX 540 and left 100 give translationX 440,
     * animated 440→0.
     */
    private fun createEnterAnimator(centerX: Float, centerY: Float, view: View): ObjectAnimator {
        view.translationX = centerX - view.x
        view.translationY = centerY - view.y
        // The animator starts scale and alpha at 0, so the view becomes visible without a
        // full-size frame once animation starts.
        view.visibility = View.VISIBLE

        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0F, 1F)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0F, 1F)
        val translateX = PropertyValuesHolder.ofFloat("translationX", view.translationX, 0F)
        val translateY = PropertyValuesHolder.ofFloat("translationY", view.translationY, 0F)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0F, 1F)

        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            scaleX, scaleY,
            translateX, translateY,
            alpha
        )
    }

    /**
     * This is the reverse of the enter motion. After the enter animation, translation is 0, so the
     * target centerX - view.x equals the enter start offset. Scale and alpha go 1→0.
     */
    private fun createExitAnimator(centerX: Float, centerY: Float, view: View): ObjectAnimator {
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 0F)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 0F)
        val translateX = PropertyValuesHolder.ofFloat("translationX", view.translationX, centerX - view.x)
        val translateY = PropertyValuesHolder.ofFloat("translationY", view.translationY, centerY - view.y)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1F, 0F)

        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            scaleX, scaleY,
            translateX, translateY,
            alpha
        )
    }

    /**
     * The pivot is reapplied, so the shrink heads toward the same point the card grew from.
     */
    private fun playExitAnimation() {
        binding.root.pivotX = arguments?.getFloat(KEY_PIVOT_X)
            ?: binding.gapTopBackground.right.toFloat()
        binding.root.pivotY = arguments?.getFloat(KEY_PIVOT_Y)
            ?: binding.gapTopBackground.bottom.toFloat()

        val animatorSet = AnimatorSet()
        val centerX: Float = binding.root.width / 2F
        val centerY: Float = binding.root.height / 2F
        // All four decoration exits take 100 ms, faster than the enter animation.
        animatorSet.duration = 100

        animatorSet.playTogether(
            createExitAnimator(centerX, centerY, binding.ivDecorate1),
            createExitAnimator(centerX, centerY, binding.ivDecorate2),
            createExitAnimator(centerX, centerY, binding.ivDecorate3),
            createExitAnimator(centerX, centerY, binding.ivDecorate4)
        )

        // The root's shrink starts only after the decorations finish. The exit therefore runs in
        // sequence: 100 ms, then 300 ms.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                binding.root.animate()
                    .scaleX(0F)
                    .scaleY(0F)
                    .setDuration(300)
                    .setInterpolator(DecelerateInterpolator())
                    .setListener(CloseOnEndListener(this@RewardGuideUnlockNextFragment))
                    .start()
            }
        })

        animatorSet.start()
    }
}
