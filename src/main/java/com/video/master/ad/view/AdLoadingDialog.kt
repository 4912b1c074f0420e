/*
 * Shows a full-screen, non-cancellable dialog with a centred ProgressBar while a reward ad loads,
 * found again by a fixed fragment tag. The companion's show and dismiss are the entry points: show
 * adds one instance only when none is attached, and dismiss removes it even after state has been
 * saved.
 */
package com.video.master.ad.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A spinner shown over the screen while a reward ad loads; it can't be cancelled by the user.
 */
class AdLoadingDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here so back presses and outside touches don't close it; only dismiss removes it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply {
            addView(ProgressBar(inflater.context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    companion object {
        private const val TAG = "AdLoadingDialog"

        fun show(fragmentManager: FragmentManager) {
            // Skips when one is already attached under TAG, and after state is saved, where
            // committing the fragment would throw.
            if (fragmentManager.findFragmentByTag(TAG) != null || fragmentManager.isStateSaved) {
                return
            }
            // showNow commits synchronously, so a second show right after finds this fragment
            // under TAG.
            AdLoadingDialog().showNow(fragmentManager, TAG)
        }

        fun dismiss(fragmentManager: FragmentManager) {
            (fragmentManager.findFragmentByTag(TAG) as? AdLoadingDialog)?.dismissAllowingStateLoss()
        }
    }
}
