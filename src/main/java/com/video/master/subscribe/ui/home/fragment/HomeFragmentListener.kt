/*
 * Callbacks that a home fragment host gets for page selection and closing.
 */
package com.video.master.subscribe.ui.home.fragment

interface HomeFragmentListener {
    fun onPageSelected(position: Int)
    fun onClose()
}
