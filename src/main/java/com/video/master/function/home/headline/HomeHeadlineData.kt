/*
 * Bundles one headline page: its fragment, optional drawable and color defaulting to 0, and loop
 * stay time.
 */
package com.video.master.function.home.headline

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

data class HomeHeadlineData(
    val fragment: Fragment,
    @DrawableRes
    val imgRes: Int = 0,
    val bgColor: Int = 0,
    val loopStayTime: Long
)
