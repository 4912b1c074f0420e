package com.video.master.ad.rewards.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.firebase.crashlytics.FirebaseCrashlytics

// Frame the animation keeps looping from after its first full run
private const val START_FRAME = 25

class LoopFromFrameListener internal constructor(private val animationView: LottieAnimationView)
  : AnimatorListenerAdapter() {

  override fun onAnimationEnd(animation: Animator?) {
    super.onAnimationEnd(animation)
    // The animation has ended, play it again from START_FRAME, looping forever (only once switched)
    try {
      // Once switched, minFrame is 25, so later end callbacks skip this block and the loop setup
      // runs only once.
      if(animationView.minFrame != START_FRAME.toFloat()) {
        animationView.repeatCount = LottieDrawable.INFINITE
        animationView.setMinFrame(START_FRAME)
        animationView.playAnimation()
      }
    } catch (e: Exception) {
      // Failures are only recorded, never rethrown, so the end callback cannot crash.
      FirebaseCrashlytics.getInstance().recordException(e)
    }
  }

}
