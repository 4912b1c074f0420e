/*
 * Carries the home page text and image values; every field except vipTitle and isShowNew may be
 * null.
 */
package com.video.master.function.home.headline

data class HomePageData(
    val vipTitle: String,
    val isShowNew: Boolean,
    val newTitle:String?,
    val powerTitle:String?,
    val comingText:String?,
    val imageResId1:Int?,
    val imageResId2: Int?,
    val funnyTitle:String?,
    val faceSwapTitle:String?
)
