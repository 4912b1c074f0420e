/*
 * Hosts CommonVideoFragment, created with 1, in the business layout and acts as its listener. A
 * close reports the plan and entrance, then exits. A page selection starts payByUser with that
 * position but without the start time that SubscribeBusinessActivity passes.
 */
package com.video.master.subscribe.ui.home

import android.os.Bundle
import com.video.master.R
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.subscribe.ui.home.fragment.CommonVideoFragment
import com.video.master.subscribe.ui.home.fragment.HomeFragmentListener
import com.video.master.utils.replaceFragment

class SubscribeVideoActivity : SubscribeActivity(), HomeFragmentListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The business layout supplies the subFragmentContainer used below.
        setContentView(R.layout.activity_subscribe_business)
        replaceFragment(CommonVideoFragment.newInstance(1), R.id.subFragmentContainer)
    }

    override fun onClose() {
        SubscribeReporter.reportSubClose(
            1,
            getCfgBean().plan,
            getEntrance().type
        )
        handleExit(true)
    }

    override fun onPageSelected(position: Int) {
        payByUser(position)
    }
}
