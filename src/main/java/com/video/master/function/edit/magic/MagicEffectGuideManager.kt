/*
 * Runs a one-time, two-step guide overlay for magic effects in the video editor. The first step
 * adds MagicEffectGuideView1 to the activity's parentLayout and pulses a hand over the first item
 * of the effect list. The second step swaps in MagicEffectGuideView2, which limits touches to the
 * player area and loops a press-and-ripple hint. onMagicListReady reads a preference and the
 * activity's entrance to pick a step, and refreshGuide repeats only that choice later. The guide
 * views, the three animators and useSecondGuide are shared across these calls, and
 * removeGuideViews or cancelAnimations stop whatever is running.
 */
package com.video.master.function.edit.magic

import android.animation.Animator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.WowApplication
import com.video.master.function.edit.VideoEditActivity
import com.video.master.function.edit.VideoEditFragmentHelper
import com.video.master.function.edit.view.MagicEffectGuideView1
import com.video.master.function.edit.view.MagicEffectGuideView2
import com.video.master.preference.ABTestManager
import com.video.master.ui.VideoEditBottomBar
import com.video.master.utils.DensityUtils
import java.lang.ref.WeakReference

class MagicEffectGuideManager(editActivity: VideoEditActivity) {
    /**
     * Held weakly so the manager does not keep the activity alive; each use goes through get() and
     * may see null.
     */
    private val activityRef: WeakReference<VideoEditActivity> = WeakReference(editActivity)
    private var guideView1: MagicEffectGuideView1? = null
    private var guideView2: MagicEffectGuideView2? = null
    /**
     * Set on the first run for entrances "5" and "12", and cleared by whichever of
     * onMagicListReady or refreshGuide consumes it to open the second guide.
     */
    private var useSecondGuide = false
    private var handAnimator: ObjectAnimator? = null
    /**
     * Assigned in startSecondGuideAnimations; cancelling it also cancels the ring animators and
     * the release animator through its cancel listener.
     */
    private var pulseAnimator: ObjectAnimator? = null
    private var releaseAnimator: ObjectAnimator? = null
    /**
     * Cancels only the animators belonging to the skipped guide. releaseAnimator is cancelled as
     * well as pulseAnimator so the loop stops whichever half is currently running.
     */
    private val skipListener: MagicEffectGuideManager.OnSkipClickedListener = object : MagicEffectGuideManager.OnSkipClickedListener {
        override fun onSkipClicked(view: View) {
            if (view is MagicEffectGuideView1) {
                handAnimator?.cancel()
            } else if (view is MagicEffectGuideView2) {
                pulseAnimator?.cancel()
                releaseAnimator?.cancel()
            }
        }
    }

    private fun showFirstGuide(magicRecyclerView: RecyclerView, bottomBar: VideoEditBottomBar) {
        // Posted so the list's height and first child, and the bottom bar's height, are laid out
        // before they are measured.
        magicRecyclerView.post { setupFirstGuide(magicRecyclerView, bottomBar) }
    }

    private fun setupFirstGuide(magicRecyclerView: RecyclerView, bottomBar: VideoEditBottomBar) {
        guideView1 = MagicEffectGuideView1(activityRef.get()).apply {
            setOnSkipClickedListener(skipListener)
        }
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (guideView1 == null) {
            return
        }
        val hand = guideView1?.findViewById<View>(R.id.magic_guide_hand) ?: return
        activityRef.get()?.parentLayout?.addView(guideView1, layoutParams)
        val divideTop = guideView1?.findViewById<RelativeLayout>(R.id.magic_guide_divide_top) ?: return
        (divideTop.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                magicRecyclerView.height + bottomBar.height
        val divideBottom = guideView1?.findViewById<LinearLayout>(R.id.magic_guide_divide_bottom) ?: return
        divideBottom.layoutParams.height = bottomBar.height
        val loc = IntArray(2)
        // With no list child, the overlay stays attached but the hand is never positioned and
        // handAnimator is not started.
        if (magicRecyclerView.getChildAt(0) == null) {
            return
        }
        val firstItem: View = magicRecyclerView.getChildAt(0).findViewById(R.id.rl_magic_paint)
        firstItem.getLocationOnScreen(loc)
        // Place the hand over the center of the first effect item once it is laid out
        hand.post {
            hand.x = loc[0].toFloat()
            hand.y = loc[1].toFloat()
            val handParams = hand.layoutParams as RelativeLayout.LayoutParams
            // Offsets the hand to the item's center, shifted by 8 dp and 10 dp; an 80 px wide item
            // at density 2 gives a left margin of 40 - 20 = 20 px.
            handParams.topMargin = (firstItem.height / 2.0f - DensityUtils.dip2px(WowApplication.getAppContext(), 8.0f)).toInt()
            handParams.leftMargin = (firstItem.width / 2.0f - DensityUtils.dip2px(WowApplication.getAppContext(), 10.0f)).toInt()
            hand.layoutParams = handParams
            hand.visibility = View.VISIBLE
        }
        // Each 1040 ms cycle shrinks the hand to 0.9 within 65 ms, holds until 520 ms, returns to
        // 1.0 by 585 ms, then holds until it restarts.
        handAnimator = ObjectAnimator.ofPropertyValuesHolder(
                hand,
                PropertyValuesHolder.ofKeyframe("scaleX", Keyframe.ofFloat(0.0f, 1.0f), Keyframe.ofFloat(0.0625f, 0.9f),
                        Keyframe.ofFloat(0.5f, 0.9f), Keyframe.ofFloat(0.5625f, 1.0f)),
                PropertyValuesHolder.ofKeyframe("scaleY", Keyframe.ofFloat(0.0f, 1.0f), Keyframe.ofFloat(0.0625f, 0.9f),
                        Keyframe.ofFloat(0.5f, 0.9f), Keyframe.ofFloat(0.5625f, 1.0f))
        )
        handAnimator?.duration = 1040L
        handAnimator?.repeatCount = ValueAnimator.INFINITE
        handAnimator?.repeatMode = ValueAnimator.RESTART
        handAnimator?.start()
    }

    /**
     * hideIcon hides the guide icon. The entrance-driven path passes true, and the step after the first
     * guide passes false.
     */
    private fun showSecondGuide(hideIcon: Boolean) {
        // Stops the first guide's hand pulse before the second guide replaces it.
        handAnimator?.cancel()
        val view = MagicEffectGuideView2(activityRef.get())
        view.setOnSkipClickedListener(skipListener)
        guideView2 = view
        if (hideIcon) {
            view.findViewById<View>(R.id.magic_guide_icon)?.visibility = View.INVISIBLE
        }
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val divideBottom = view.findViewById<LinearLayout>(R.id.magic_guide_divide_bottom)
        if (divideBottom != null) {
            val dividerBottomParams = divideBottom.getLayoutParams() as RelativeLayout.LayoutParams
            val decorHeight = activityRef.get()?.window?.decorView?.height
            // Without a decor view height, the method returns before the overlay is attached, so
            // no second guide is shown.
            if (decorHeight == null) {
                return
            }
            val videoEditFragment = (activityRef.get()?.getHost() as VideoEditFragmentHelper?)?.playerFragment
            // Sizes default to 0 when the player fragment is missing, which makes the touch bounds
            // empty.
            val containerHeight = videoEditFragment?.containerHeight ?: 0
            val containerWidth = videoEditFragment?.containerWidth ?: 0
            var containerView: View? = null
            if (videoEditFragment != null) {
                containerView = videoEditFragment.containerView
            }
            val containerViewWidth = containerView?.width ?: 0
            val containerViewHeight = containerView?.height ?: 0
            // Centers the content view inside its container: a 1080 px container holding a 720 px
            // view gives left 180 and right 900.
            val containerViewLeft = (containerWidth - containerViewWidth) / 2.0f
            val containerViewTop = (containerHeight - containerViewHeight) / 2.0f
            view.setTouchBounds(
                    containerViewLeft.toInt(),
                    (containerViewLeft + containerViewWidth).toInt(),
                    containerViewTop.toInt(),
                    (containerViewTop + containerViewHeight).toInt()
            )
            // The bottom divider covers everything below the player container: a 2340 px decor
            // with a 1200 px container gives 1140 px.
            dividerBottomParams.height = decorHeight - containerHeight
            divideBottom.layoutParams = dividerBottomParams
            activityRef.get()?.parentLayout?.addView(view, layoutParams)
            val oral = view.findViewById<View>(R.id.magic_guide_oral)
            if (oral != null) {
                val oralParams = oral.getLayoutParams() as RelativeLayout.LayoutParams
                // The margin is half the container height minus half of
                // magic_guide_step2_oral_max; 1200 and 200 give 500 px.
                oralParams.bottomMargin = (containerHeight / 2.0f - view.getResources().getDimensionPixelOffset(R.dimen.magic_guide_step2_oral_max) / 2.0f).toInt()
                oral.setLayoutParams(oralParams)
                // Posted so the rings have screen positions when the hand is placed on them.
                oral.post { startSecondGuideAnimations(oral) }
            }
        }
    }

    private fun startSecondGuideAnimations(oral: View) {
        val roal1 = oral.findViewById<View>(R.id.magic_guide_hand_oral1)
        val roal2 = oral.findViewById<View>(R.id.magic_guide_hand_oral2)
        val roal3 = oral.findViewById<View>(R.id.magic_guide_hand_oral3)
        val roal4 = oral.findViewById<View>(R.id.magic_guide_hand_oral4)
        // The hand sits a third of the way across and halfway down the first ring, in screen
        // coordinates.
        val hand: View? = guideView2?.findViewById<View>(R.id.magic_guide_hand)?.also {
            val loc = IntArray(2)
            roal1.getLocationOnScreen(loc)
            it.x = loc[0] + roal1.width / 3.0f
            it.y = loc[1] + roal1.height / 2.0f
            it.visibility = View.VISIBLE
        }
        // Rings 2 to 4 grow to 1.5625 while fading out. They start 500 ms apart at 500, 1000 and
        // 1500 ms after a press, so ring 4 ends at 2500 ms, just as the release starts.
        val roal2Animator: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                roal2,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.5625f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.5625f),
                PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0f)
        )
        roal2Animator.startDelay = 500L
        roal2Animator.duration = 1000L
        val roal3Animator: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                roal3,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.5625f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.5625f),
                PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0f)
        )
        val roal4Animator: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                roal4,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.5625f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.5625f),
                PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0f)
        )
        roal3Animator.startDelay = 1000L
        roal3Animator.duration = 1000L
        roal4Animator.startDelay = 1500L
        roal4Animator.duration = 1000L
        // The first ring fades in to 0.75 scale in 500 ms and is hidden again when the release
        // begins.
        val roal1Animator: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                roal1, PropertyValuesHolder.ofFloat("Alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 0f, 0.75f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 0.75f)
        )
        roal1Animator.duration = 500L
        hand?.scaleX = 1.2f
        hand?.scaleY = 1.2f
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                hand, PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.1f)
        )
        val handReleaseAnimator: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                hand, PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.2f)
        )
        handReleaseAnimator.duration = 65L
        handReleaseAnimator.startDelay = 2500L
        releaseAnimator = handReleaseAnimator
        // Shared by both listeners and never reset, so after any cancel these animators cannot
        // resume the loop; showing the guide again builds new ones.
        var stopped = false
        // Press and release restart each other, so the tap hint loops until cancelled
        handReleaseAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                roal1.alpha = 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!stopped) pulseAnimator?.start()
            }

            override fun onAnimationCancel(animation: Animator) {
                stopped = true
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        // One cycle is a 500 ms wait and a 65 ms press, then a 2500 ms wait and a 65 ms release,
        // about 3130 ms in total.
        pulseAnimator?.startDelay = 500L
        pulseAnimator?.duration = 65L
        pulseAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                stopped = true
                roal1Animator.cancel()
                handReleaseAnimator.cancel()
                roal2Animator.cancel()
                roal3Animator.cancel()
                roal4Animator.cancel()
            }

            // A finished press starts the rings and the delayed release together, unless a cancel
            // has already set stopped.
            override fun onAnimationEnd(animation: Animator) {
                if (stopped) return
                roal1Animator.start()
                handReleaseAnimator.start()
                roal2Animator.start()
                roal3Animator.start()
                roal4Animator.start()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        pulseAnimator?.start()
    }

    /**
     * Only stops the animators; the guide views stay attached.
     */
    fun cancelAnimations() {
        handAnimator?.cancel()
        pulseAnimator?.cancel()
        releaseAnimator?.cancel()
    }

    fun removeGuideViews(): Int {
        // Returns -1 when the activity is gone, without touching the views.
        val activityWR = activityRef.get() ?: return -1
        // -1 only when neither guide view is attached
        val dw = activityWR.parentLayout.indexOfChild(guideView1) and activityWR.parentLayout.indexOfChild(guideView2)
        if (dw == -1) {
            return dw
        }
        activityWR.parentLayout.removeView(guideView1)
        activityWR.parentLayout.removeView(guideView2)
        // Called after detaching so that skip and cascade listeners stop every loop, including the
        // second guide's rings.
        cancelAnimations()
        return dw
    }

    /**
     * The preference is cleared before any guide is shown, so the first-run branch happens at most
     * once per saved preference.
     */
    fun onMagicListReady(magicRecyclerView: RecyclerView, bottomBar: VideoEditBottomBar) {
        val prefs: ABTestManager = AppCore.getInstance().getPrefs()
        if (prefs.getBoolean("first_magic_effect_guide", true)) {
            prefs.saveBooleanNow("first_magic_effect_guide", false)
            val activity: VideoEditActivity? = activityRef.get()
            if (activity != null) {
                val entrance: String? = activity.entrance
                if ("5" == entrance || "12" == entrance) {
                    useSecondGuide = true
                } else {
                    // This is posted, so guideView1 is still null at the check below, and the swap
                    // to the second guide happens only on a later call.
                    showFirstGuide(magicRecyclerView, bottomBar)
                }
            }
        }
        if (useSecondGuide) {
            useSecondGuide = false
            // Entrance "5" or "12" skips the first guide and opens the second with its icon
            // hidden.
            showSecondGuide(true)
        } else {
            val guide = guideView1
            if (guide != null) {
                if (guide.parent != null) {
                    val parent: ViewParent? = guide.parent
                    (parent as ViewGroup).removeView(guideView1)
                    // Replaces an attached first guide with the second one, keeping the icon
                    // visible.
                    showSecondGuide(false)
                }
            }
        }
    }

    /**
     * Applies the same step selection as onMagicListReady without reading or writing the first-run
     * preference.
     */
    fun refreshGuide() {
        if (useSecondGuide) {
            useSecondGuide = false
            showSecondGuide(true)
            return
        }
        val guide = guideView1
        if (guide != null && guide.getParent() != null) {
            (guide.getParent() as ViewGroup).removeView(guideView1)
            showSecondGuide(false)
        }
    }

   /**
    * Passed to both guide views through setOnSkipClickedListener; the view argument lets
    * skipListener tell the two guides apart by type.
    */
   interface OnSkipClickedListener {
        fun onSkipClicked(view: View)
    }
}
