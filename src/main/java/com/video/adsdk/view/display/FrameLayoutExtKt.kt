/*
 * Adds an ad view at full width and content height, centred in the layout.
 */
package com.video.adsdk.view.display

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * 将广告添加到FrameLayout居中显示
 */
fun FrameLayout.addCentered(adView: View) {
	addView(adView, FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.MATCH_PARENT,
		FrameLayout.LayoutParams.WRAP_CONTENT
	).apply {
		gravity = Gravity.CENTER
	})
}
