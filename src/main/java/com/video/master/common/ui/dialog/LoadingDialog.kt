/*
 * Shows a non-cancelable dialog with a transparent window whose only content is the shared
 * LoadingView, attached to an empty FrameLayout in onStart and reset in onStop. showSafely and the
 * show override keep a second instance from being added, and the dismiss overrides make dismissing
 * an unattached dialog do nothing.
 */
package com.video.master.common.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.video.master.function.edit.text.view.LoadingView

class LoadingDialog : DialogFragment() {

    private lateinit var loadingParent: FrameLayout


    /**
     * Skips showing when any fragment tagged "LoadingDialog" is already in this manager, so
     * repeated calls add at most one dialog per manager.
     */
    fun showSafely(manager: FragmentManager) {
        val dialog = manager.findFragmentByTag("LoadingDialog")
        if (dialog != null) {
            return
        }
        show(manager, "LoadingDialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ctx = context
        // On a fresh instance context is null, so only isAdded decides; the LoadingView idle check
        // applies only once this fragment has been attached.
        if (!isAdded && (ctx == null || LoadingView.getInstance(ctx).isIdle)) {
            super.show(manager, tag)
        }
    }

    override fun dismiss() {
        // Returns early when no manager holds this fragment, for example when it was never shown.
        if (fragmentManager == null) return
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        if (fragmentManager == null) return
        super.dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        loadingParent = FrameLayout(requireContext())
        isCancelable = false
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return loadingParent
    }

    override fun onStart() {
        super.onStart()
        LoadingView.getInstance(requireContext()).show(loadingParent, object: LoadingView.RetryListener {
            override fun onRetry() {
                this@LoadingDialog.onLoadingDone()
            }
        })
    }

    override fun onStop() {
        super.onStop()
        LoadingView.getInstance(context).reset()
    }

    private fun onLoadingDone() {

    }



}
