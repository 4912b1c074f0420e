/*
 * Declares three callbacks: two take the tapped View, and one carries no arguments.
 */
package com.video.master.function.home.home2

import android.view.View

interface HomeClickListener {
    fun onNewLayoutClick(view: View)

    fun onVipLayoutClick(view: View)

    fun onHomeRefresh()
}
