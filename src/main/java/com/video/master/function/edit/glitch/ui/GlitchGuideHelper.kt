/*
 * Shows a press-and-hold hint bubble over a content layout and animates it in and out. showAt
 * stores the anchor and calls showGuide, which builds a GuidePressAndHold, adds it invisible at
 * the layout's top-left corner and posts animateGuideIn. That step moves the view by translation
 * to sit near the anchor, clamped to the screen width, then scales it up from zero after a delay.
 * hideGuide shrinks the view and removes it when the animation ends, while guideShown is only kept
 * for callers through its accessors.
 */
package com.video.master.function.edit.glitch.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.res.Resources
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.video.master.application.WowApplication
import com.video.master.function.shot.view.GuidePressAndHold
import com.video.master.utils.DensityUtils

/**
 * 故障导览提示助手类
 * 处理导览提示的显示、隐藏和动画效果
 */
class GlitchGuideHelper(
    private val activity: FragmentActivity,
    val mContentLayout: ViewGroup,
    private var anchorX: Int = 0,
    private var anchorY: Int = 0
) {
    private var guideShown = false
    private val resources: Resources = activity.resources
    /**
     * A new view is created on every showGuide call; hideGuide reads this lateinit field, so
     * showAt must run first or the access throws.
     */
    lateinit var mGuide: GuidePressAndHold

    /**
     * 显示导览提示
     */
    private fun showGuide() {
        mGuide = GuidePressAndHold(activity,
            resources.getDimensionPixelOffset(com.video.master.R.dimen.glitch_guide_width),
            resources.getDimensionPixelOffset(com.video.master.R.dimen.glitch_guide_height),
            anchorX, 6
        )

        val width = resources.getDimensionPixelOffset(com.video.master.R.dimen.glitch_guide_width)
        val height = resources.getDimensionPixelOffset(com.video.master.R.dimen.glitch_guide_height)
        // Top-start gravity pins the view to the parent's origin, so its position comes solely
        // from the translation set in animateGuideIn.
        val lp = FrameLayout.LayoutParams(width, height)
        lp.gravity = Gravity.TOP or Gravity.START
        mGuide.setText(resources.getString(com.video.master.R.string.glitch_guide_tap))
        // 设置字体
        val tf = Typeface.createFromAsset(
            WowApplication.getApplication().getAssets(),
            resources.getString(com.video.master.R.string.font_current_style_light)
        )
        mGuide.setTypeface(tf)
        mGuide.setTextSize(12f)
        // Kept invisible until the scale-in starts, so it never flashes at the origin before being
        // moved.
        mGuide.visibility = View.INVISIBLE
        mContentLayout.addView(mGuide, lp)

        mGuide.post { animateGuideIn(this, width, height) }
    }

    /**
     * 导览提示的进入动画
     */
    private fun animateGuideIn(helper: GlitchGuideHelper, width: Int, height: Int) {
        val guideX: Int = helper.anchorX
        val guideY: Int = helper.anchorY
        // Centres the guide on anchorX and clamps it inside the screen: with width 300 and screen
        // width 1080, anchorX 100 gives 100 - 150 < 0 so 0, anchorX 1000 gives 1000 - 150 + 300 =
        // 1150 >= 1080 so 780, and anchorX 500 gives 350.
        val guideXPos = if (guideX - width / 2 < 0) {
            0
        } else if (guideX - width / 2 + width >= DensityUtils.getScreenWidth(WowApplication.getApplication())) {
            DensityUtils.getScreenWidth(WowApplication.getApplication()) - width
        } else {
            guideX - width / 2
        }
        // Offsets below the anchor by the top layout height, then lifts by 70% of the guide
        // height: anchorY 200, top height 120 and height 100 give 200 + 120 - 70 = 250.
        val guideYPos =
            (guideY + WowApplication.getApplication().resources.getDimension(
                com.video.master.R.dimen.video_edit_glitch_top_layout_height
            ) - height * 0.7f).toInt()
        helper.mGuide.translationX = guideXPos.toFloat()
        helper.mGuide.translationY = guideYPos.toFloat()

        val animator: Animator = ObjectAnimator.ofPropertyValuesHolder(
            helper.mGuide,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        )
        animator.setDuration(300)
        animator.setStartDelay(500)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                helper.mGuide.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    /**
     * 导览提示的退出动画
     */
    private fun animateGuideOut(view: View) {
        if (mContentLayout.indexOfChild(view) == -1) {
            return
        }
        val animator: Animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        )
        animator.duration = 300
        // The interpolator first swells slightly past full size, then overshoots past zero near
        // the end.
        animator.interpolator = AnticipateOvershootInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Removal waits for the end so the shrink stays visible; until then the view is
                // still a child of the layout.
                mContentLayout.removeView(view)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    /**
     * 在指定位置显示导览提示
     */
    fun showAt(x: Int, y: Int) {
        this.anchorX = x
        this.anchorY = y
        showGuide()
    }

    /**
     * 隐藏导览提示
     */
    fun hideGuide() {
        if (mContentLayout.indexOfChild(mGuide) != -1) {
            animateGuideOut(mGuide)
        }
    }

    /**
     * 获取导览提示是否已显示
     */
    fun isGuideShown(): Boolean {
        return guideShown
    }

    /**
     * 设置导览提示是否已显示
     */
    fun setGuideShown(shown: Boolean) {
        guideShown = shown
    }
}
