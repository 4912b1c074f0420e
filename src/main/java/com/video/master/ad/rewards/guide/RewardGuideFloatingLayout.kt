/*
 * Covers its parent with one 81dp Lottie view that the user can drag inside the bounds, and on
 * release the view slides to the nearer side edge. On each ACTION_DOWN, dispatchTouchEvent decides
 * whether the gesture belongs to this layout; if not, it returns false so views underneath get the
 * touches. ViewDragHelper handles capture, clamping and the settle animation, which computeScroll
 * drives one frame at a time through invalidate. The view starts at the right edge, three quarters
 * of the way down.
 */
package com.video.master.ad.rewards.guide

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.customview.widget.ViewDragHelper
import com.airbnb.lottie.LottieAnimationView
import com.video.master.utils.DensityUtils

/**
 * 可拖动的浮动布局，如果能够拖动就会处理触摸事件，否则如果进行穿透事件，上层的控件可以进行点击事件
 */
class RewardGuideFloatingLayout : ViewGroup {
	private val dragCallback: ViewDragHelper.Callback
	private val dragHelper: ViewDragHelper

	/**
	 * Set on every down to whether it landed on the floating view, and cleared on up or cancel in
	 * onTouchEvent.
	 */
	private var interceptTouches = false

	val floatingView: LottieAnimationView

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	) {
		floatingView = LottieAnimationView(context).apply {
			setAnimation("home_reward_floating.json")
			imageAssetsFolder = "reward_floating_images/"
			repeatMode = ValueAnimator.RESTART

			addAnimatorListener(LoopFromFrameListener(this))
		}
		addView(floatingView)

		dragCallback = object : ViewDragHelper.Callback() {
			override fun tryCaptureView(child: View, pointerId: Int): Boolean {
				return child === floatingView
			}

			// Keeps left within 0..width-measuredWidth; with width 1080 and a 243px child, left is
			// clamped to 0..837.
			override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
				return if (left > width - child.measuredWidth) width - child.measuredWidth
				else if (left < 0) 0
				else left
			}

			override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
				return if (top > height - child.measuredHeight) height - child.measuredHeight
				else if (top < 0) 0
				else top
			}

			// Positive ranges tell ViewDragHelper the child can move on both axes, which it needs
			// to detect a drag when the child itself takes clicks.
			override fun getViewHorizontalDragRange(child: View): Int {
				return width - child.width
			}

			override fun getViewVerticalDragRange(child: View): Int {
				return height - child.height
			}

			override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
				super.onViewReleased(releasedChild, xvel, yvel)
				if (releasedChild === floatingView) {
					// pull to edge
					if (releasedChild.left == 0 && releasedChild.right == width) return
					// Chooses the smaller gap, and ties go left. For example, with width 1080,
					// left 300 and right 543, the gaps are 300 and 537, so the distance is -300
					// and the view settles at left 0.
					val distance = if (releasedChild.left <= width - releasedChild.right) {
						-releasedChild.left
					} else {
						width - releasedChild.right
					}
					dragHelper.settleCapturedViewAt(
						releasedChild.left + distance,
						releasedChild.top
					)
					// Starts the computeScroll loop that animates the settle.
					invalidate()
				}
			}
		}

		dragHelper = ViewDragHelper.create(this, dragCallback)
	}

	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		return dragHelper.shouldInterceptTouchEvent(ev)
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		dragHelper.processTouchEvent(event)
		when (event.actionMasked) {
			MotionEvent.ACTION_UP,
			MotionEvent.ACTION_CANCEL -> interceptTouches = false
		}
		// Always consumes, so once dispatch lets a gesture in, the rest of it keeps coming here.
		return true
	}

	/**
	 * touches are handled only when the down event starts on the floating view
	 */
	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		val x = ev.x.toInt()
		val y = ev.y.toInt()
		when (ev.actionMasked) {
			// The bounds are inclusive and in this layout's coordinates, which match the child's
			// left/top/right/bottom.
			MotionEvent.ACTION_DOWN -> interceptTouches =
				x in floatingView.left..floatingView.right &&
						y in floatingView.top..floatingView.bottom
		}

		return if (interceptTouches) {
			super.dispatchTouchEvent(ev)
		} else false
	}

	override fun computeScroll() {
		super.computeScroll()
		// Each call advances the settle by one step, and invalidating keeps calling back until it
		// reports done.
		if (dragHelper.continueSettling(true)) {
			invalidate()
		}
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		// Positions the child only when this layout's bounds change, so a dragged position
		// survives other layout passes; a size change puts it back. For example, height 2000 gives
		// top 1500.
		if (!changed) return
		val left = width - floatingView.measuredWidth
		val top = 3 * height / 4
		floatingView.layout(
			left,
			top,
			left + floatingView.measuredWidth,
			top + floatingView.measuredHeight
		)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// The child is always exactly 81dp square, whatever specs the parent passed.
		val spec = MeasureSpec.makeMeasureSpec(
			DensityUtils.dpToPx(context, 81f),
			MeasureSpec.EXACTLY
		)
		floatingView.measure(spec, spec)
	}
}
