/*
 * Shows a one-time guide dialog with a looping Lottie animation and an OK button. showIfFirstTime
 * reads a stored boolean and writes it as true before showing, so later calls skip the dialog. The
 * overridden show ignores an instance that is already attached, and dismiss ignores calls made
 * while no manager is attached.
 */
package com.video.master.function.videolist.extract

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieDrawable
import com.video.master.R
import com.video.master.databinding.DialogExtractAudioGuideBinding
import com.video.master.preference.ABTestManager
import com.video.master.utils.ContextUtils
import com.video.master.utils.DensityUtils

class ExtractAudioGuideDialog : DialogFragment() {
    private var prefs: ABTestManager? = null
    override fun dismiss() {
        if (fragmentManager == null) {
            // Without an attached fragment manager the call returns without dismissing.
            return
        }
        super.dismiss()
    }

    fun showGuide(fragmentManager: FragmentManager) {
        show(fragmentManager, "ExtractAudioGuideDialog")
    }

    private lateinit var binding: DialogExtractAudioGuideBinding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_extract_audio_guide, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Fixed size of 323 by 243 dp, applied in onStart once the dialog's window exists.
        ContextUtils.setDialogSize(this, DensityUtils.dip2px(requireContext(), 323f), DensityUtils.dip2px(requireContext(), 243f))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.dialogProgress.setImageAssetsFolder("images/")
        binding.dialogProgress.setAnimation("loading.json")
        binding.dialogProgress.setRepeatCount(LottieDrawable.INFINITE)
        binding.dialogProgress.setRepeatMode(LottieDrawable.RESTART)
        binding.dialogProgress.playAnimation()
        // Back presses and outside taps do not close it, so only the OK button does.
        isCancelable = false
        binding.tvOk.setOnClickListener { dismiss() }
    }

    // Shows the guide only once; returns whether it was shown now.
    fun showIfFirstTime(context: Context, fragmentManager: FragmentManager): Boolean {
        if (prefs == null) {
            prefs = ABTestManager(context)
        }
        var firstTime = false
        if (prefs != null) {
            // A stored true means the guide was shown before; the default false means it has never
            // been shown.
            firstTime = prefs!!.getBoolean("KEY_EXTRACT_AUDIO_GUIDE", false)
        }
        if (!firstTime) {
            // Saved before showing, so the guide will not appear again even if this dialog is
            // closed early.
            prefs?.saveBooleanNow("KEY_EXTRACT_AUDIO_GUIDE", true)
            showGuide(fragmentManager)
        }
        return !firstTime
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // A non-null context means the fragment is already attached, so a second show on the same
        // instance is ignored.
        if (isAdded || context != null) {
            return
        }
        super.show(manager, tag)
    }
}
