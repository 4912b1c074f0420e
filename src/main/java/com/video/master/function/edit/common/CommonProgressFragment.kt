/*
 * Shows one seek bar editing screen whose label, icon and reactions come from a ProgressListener
 * supplied by the host. The host sets the listener and the starting value before the view appears.
 * onViewCreated wires the seek bar and bottom bar to the listener and picks the icon, and onResume
 * pushes the stored value into the bar and label. Each bar movement updates the label and forwards
 * the value, and either bottom bar button reports a value and pops this fragment off the back
 * stack.
 */
package com.video.master.function.edit.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import com.video.master.R
import com.video.master.base.fragment.BaseFragment
import com.video.master.databinding.FragmentEditAdjustBinding
import com.video.master.ui.VideoEditBottomBar

class CommonProgressFragment : BaseFragment() {
    /**
     * Callbacks through which the host decides how values are shown and what happens to them;
     * getIconResId returning -1 hides the icon.
     */
    interface ProgressListener {
        fun getIconResId(): Int
        fun formatLabel(value: Int): String
        fun onConfirm(value: Int)
        fun onProgressChanged2(seek: SeekBar?, progress: Int)
        fun onReset(value: Int)
    }

    private var listener: ProgressListener? = null
    /**
     * Value applied to the bar on resume; the seek bar callback's parameter shadows this name, so
     * dragging leaves this field unchanged.
     */
    private var progress: Int = 100
    /**
     * Value used by the confirm button. With setProgress(40) and then a drag to 75, close reports
     * onConfirm(75) while confirm shows the label for 40 and reports onReset(40).
     */
    private var lastProgress: Int = 100
    private lateinit var binding: FragmentEditAdjustBinding

    private fun getLabel(progress: Int): String {
        return listener?.formatLabel(progress) ?: ""
    }

    /**
     * Call before onResume so the bar starts at this value; it also becomes the value that the
     * confirm button passes to onReset.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        this.lastProgress = progress
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_edit_adjust, container, false)
        return binding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // The change listener is already attached, so this assignment can reach onProgressChanged2
        // with fromUser false when the value differs from the bar's current one.
        binding.filterSeekBar.progress = progress
        binding.progressText.text = getLabel(progress)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.filterSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                binding.progressText.text = getLabel(progress)
                listener?.onProgressChanged2(seekBar, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        binding.bottomBar.setOnBottomBarClickListener(object : VideoEditBottomBar.OnBottomBarClickListener {
            override fun onCloseClick(v: View) {
                listener?.onConfirm(binding.filterSeekBar.progress)
                fragmentManager?.popBackStack()
            }

            @SuppressLint("SetTextI18n")
            override fun onConfirmClick(v: View) {
                binding.progressText.text = getLabel(lastProgress)
                listener?.onReset(lastProgress)
                fragmentManager?.popBackStack()
            }
        })
        // If no listener is set by now, the icon keeps the visibility given in the layout.
        listener?.also {
            it.getIconResId().also { resId ->
                if (resId == -1) {
                    binding.iconView.visibility = View.GONE
                } else {
                    binding.iconView.visibility = View.VISIBLE
                    binding.iconView.setImageResource(resId)
                }
            }
        }
    }

    fun setListener(listener: ProgressListener) {
        this.listener = listener
    }
}
