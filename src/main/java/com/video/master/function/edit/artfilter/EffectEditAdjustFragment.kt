/*
 * Shows a seek bar for an effect's strength in percent and reports its value to an
 * OnAdjustListener. setProgress stores the starting value, and onResume pushes it onto the bar.
 * Each change then rewrites the percentage text and the stored progress, and calls
 * onValueRestored. Each bottom-bar button notifies the listener once and then pops the back stack.
 */
package com.video.master.function.edit.artfilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.video.master.R
import com.video.master.databinding.FragmentEditAdjustBinding
import com.video.master.ui.VideoEditBottomBar

class EffectEditAdjustFragment : Fragment() {

    /**
     * The bar's last value, kept outside the view so that onResume can put it back.
     */
    private var progress = 100
    private lateinit var binding: FragmentEditAdjustBinding
    /**
     * Seek bar moves leave this alone; only setProgress writes it.
     */
    private var lastValue = 100
    private var listener: OnAdjustListener? = null

    interface OnAdjustListener {
        fun onValueRestored(seekbar: SeekBar?, value: Int)
        fun onValueConfirmed(value: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.fragment_edit_adjust,
            container,
            false
        );
        return binding.root;
    }

    override fun onResume() {
        super.onResume()
        // When the bar's value changes, this fires onProgressChanged, so the text and listener
        // follow a value set through setProgress.
        binding.filterSeekBar.progress = progress
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.run {
            filterSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                // fromUser is ignored, so the listener gets both drags and values set in code.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    progressText.text = String.format("%d%%", progress)
                    this@EffectEditAdjustFragment.progress = progress
                    listener?.let {
                        it.onValueRestored(seekBar, progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}

            })
            bottomBar.setOnBottomBarClickListener(object : VideoEditBottomBar.OnBottomBarClickListener {
                override fun onCloseClick(v: View) {
                    listener?.let {
                        it.onValueConfirmed(filterSeekBar.progress)
                    }
                    fragmentManager?.popBackStack()
                }

                override fun onConfirmClick(v: View) {
                    progressText.text = String.format("%d%%", lastValue)
                    listener?.let {
                        it.onValueRestored(filterSeekBar, lastValue)
                    }
                    fragmentManager?.popBackStack()
                }
            })
        }
    }

    fun setListener(l: OnAdjustListener) {
        listener = l
    }

    /**
     * Only stores the value; it reaches the bar in onResume, so call this before the fragment
     * resumes.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        lastValue = progress
    }

}
