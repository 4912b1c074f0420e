/*
 * Shows a different layout with no video: setupPlayer is overridden as empty, so exoPlayer stays
 * unassigned and the parent's lifecycle hooks skip the player. After the parent's onViewCreated
 * sets the header, the magic beans are loaded and the names of three effects, picked by key, are
 * written into their labels.
 */
package com.video.master.function.advance.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.function.edit.magic.MagicBeanManager

class AdvanceFbFragment : AdvanceDefaultFragment() {
    /**
     * Holds the same root that the fragment returns as its view.
     */
    private lateinit var viewRoot: View

    override fun updateTitleText() {
        super.updateTitleText()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewRoot = inflater.inflate(R.layout.fragment_advance_fb_theme_style, container, false)
        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeEffects()
    }

    /**
     * Left empty so no player, GL surface or VIP listener is created for this layout.
     */
    override fun setupPlayer() {

    }

    /**
     * Each bean's paintKey is checked against the three ids in order. Beans that match none are
     * ignored, and a later bean with the same key overwrites the label. The view?. calls write
     * nothing if the view is gone when the callback runs.
     */
    private fun subscribeEffects() {
        MagicBeanManager.getInstance()
            .loadMagicBeans { magicBeanList ->
                for (magicBean in magicBeanList) {
                    if (effectId1 == magicBean.paintKey) {
                        view?.findViewById<TextView>(ResourceIds.advanceEffectPicture1Text)?.text = magicBean.paintName
                    } else if (effectId2 == magicBean.paintKey) {
                        view?.findViewById<TextView>(ResourceIds.advanceEffectPicture2Text)?.text = magicBean.paintName
                    } else if (effectId3 == magicBean.paintKey) {
                        view?.findViewById<TextView>(ResourceIds.advanceEffectPicture3Text)?.text = magicBean.paintName
                    }
                }
            }
    }
    /**
     * The keys are strings compared with paintKey by value.
     */
    companion object {
        private val effectId1 = "6002"
        private val effectId2 = "6010"
        private val effectId3 = "6005"
    }
}
