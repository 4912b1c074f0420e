/*
 * Moves a view back and forth without end between its current translation and that point plus (dx,
 * dy), with each leg taking 10 seconds. moveView posts the first outward leg. When a leg ends, its
 * listener starts the opposite one: MoveRestartListener calls animateMove for the return leg, and
 * MoveBackListener starts a new outward leg. The two fields hold the latest leg in each direction,
 * which is what cancelAll, pauseAll and resumeAll act on.
 */
package com.video.master.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

class ViewMoveAnimator() {
    /**
     * Replaced each time an outward leg starts; returnAnimator likewise holds the latest return
     * leg.
     */
    private var moveAnimator: AnimatorSet? = null
    private var returnAnimator: AnimatorSet? = null

    private fun moveAfterLayout(moveView: View, dx: Int, dy: Int) {
        // Posted so the view has been laid out.
        moveView.post(Runnable {
            // With translationX 0 and dx 100 the view goes 0→100, then 100→0, then 0→100 again. x
            // and y are captured once here and passed to every later leg, so the loop keeps the
            // same two end points.
            fun startMove(
                view: View, // 要移动的
                dx: Int, // 移动值
                dy: Int, // 移动值
                owner: ViewMoveAnimator
            ) {
                // The start values are the view's current translation, so the movement is an offset
                // from its laid-out position.
                val x = view.translationX
                val y = view.translationY
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationX", *floatArrayOf(x, x + dx)),
                    ObjectAnimator.ofFloat(view, "translationY", *floatArrayOf(y, y + dy))
                )
                animatorSet.setDuration(10000)
                animatorSet.start()
                owner.moveAnimator = animatorSet
                // Added right after start, so it is in place before the 10 s run can end.
                animatorSet.addListener(MoveRestartListener(owner, view, x, y, dx, dy))
            }
            startMove(moveView, dx, dy, this)
        })
    }

    // moves the view from the offset back to its start, then out again
    private fun animateMove(moveView: View, x: Float, y: Float, dx: Int, dy: Int) {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                moveView,
                "translationX", *floatArrayOf(x + dx, x)
            ), ObjectAnimator.ofFloat(moveView, "translationY", *floatArrayOf(y + dy, y))
        )
        animatorSet.setDuration(10000)
        animatorSet.start()
        returnAnimator = animatorSet
        animatorSet.addListener(MoveBackListener(moveView, x, dx, y, dy, this))
    }

    fun cancelAll() {
        // Listeners are removed first because cancel ends the set and calls onAnimationEnd, which
        // would start the next leg and keep the loop going.
        returnAnimator?.removeAllListeners()
        returnAnimator?.cancel()
        moveAnimator?.removeAllListeners()
        moveAnimator?.cancel()
    }

    fun pauseAll() {
        returnAnimator?.pause()
        moveAnimator?.pause()
    }

    fun resumeAll() {
        returnAnimator?.resume()
        moveAnimator?.resume()
    }

    fun moveView(moveView: View, dx: Int, dy: Int) {
        moveAfterLayout(moveView, dx, dy)
    }

    class MoveBackListener(
        private val view: View,
        private val x: Float,
        private val dx: Int,
        private val y: Float,
        private val dy: Int,
        private val owner: ViewMoveAnimator,
    ) : AnimatorListenerAdapter() {

        /**
         * The return leg has finished, so start a new outward leg with the original x, y, dx and
         * dy.
         */
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", *floatArrayOf(x, x + dx)),
                ObjectAnimator.ofFloat(view, "translationY", *floatArrayOf(y, y + dy))
            )
            animatorSet.setDuration(10000)
            animatorSet.start()
            owner.moveAnimator = animatorSet
            animatorSet.addListener(MoveRestartListener(owner, view, x, y, dx, dy))
        }
    }

    class MoveRestartListener(
        private val owner: ViewMoveAnimator,
        private val view: View,
        private val x: Float,
        private val y: Float,
        private val dx: Int,
        private val dy: Int
    ) : AnimatorListenerAdapter() {
        /**
         * The outward leg has finished, so the owner starts the return leg.
         */
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            owner.animateMove(view, x, y, dx, dy)
        }
    }
}
