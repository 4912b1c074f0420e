/*
 * Inflates the static layout for the super-camera feature intro page and keeps a reference to the
 * parent container it was inflated into.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.video.master.R
import com.video.master.function.edit.fragment.VideoEditBaseFragment

/**
 * @Description: 超拍特色介绍类
 */
class SuperCameraIntroFragment : VideoEditBaseFragment() {

    private var container: ViewGroup? = null

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_vip_super_camera, container, false)
        // The parent container must be non-null here: the !! throws if the fragment is inflated
        // without a parent.
        this.container = container!!
        return rootView
    }
}
