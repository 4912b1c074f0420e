/*
 * Bottom panel with two text buttons that send taps to TemplateEditViewModel as events: the save
 * text emits CloseEvent and the edit text emits ConfirmEvent. The fragment itself is the click
 * listener for both, and it sets them up in onCreateView. The view model comes from
 * activityViewModels, so the events go to the one instance shared across the activity.
 */
package com.video.master.function.edit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.video.master.base.fragment.BaseFragment
import com.video.master.databinding.FragmentTemplateEditBottomCommonBinding
import com.video.master.function.template.editpage.base.TemplateEditEvent
import com.video.master.function.template.editpage.base.TemplateEditViewModel

class TemplateEditBottomCommonFragment : BaseFragment(), View.OnClickListener {
    private var _binding: FragmentTemplateEditBottomCommonBinding? = null
    private val binding
        get() = _binding!!

    private val viewModel: TemplateEditViewModel by activityViewModels()

    companion object {
        fun newInstance(): TemplateEditBottomCommonFragment {
            val args = Bundle()
            val fragment = TemplateEditBottomCommonFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Compares the clicked view with the two bound views; a click from any other view, or a null
     * view, emits nothing.
     */
    override fun onClick(v: View?) {
        if (v == binding.saveVideoText) {
            viewModel.emitEvent(TemplateEditEvent.CloseEvent)
        } else if (v == binding.editVideoText) {
            viewModel.emitEvent(TemplateEditEvent.ConfirmEvent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTemplateEditBottomCommonBinding.inflate(inflater, container, false)
        binding.editVideoText.setOnClickListener(this)
        binding.saveVideoText.setOnClickListener(this)
        return binding.root
    }

    /**
     * After this point the binding getter throws, so nothing may touch the views once the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
