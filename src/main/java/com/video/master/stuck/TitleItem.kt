/*
 * Pairs a title with an icon resource id.
 */
package com.video.master.stuck

class TitleItem(val title: String, val iconRes: Int)
