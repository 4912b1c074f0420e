/*
 * Bottom panel of the template editor that shows a loading state until the effect info arrives,
 * then shows a matching animal title and description. onCreateView shows the loading text and
 * hides the name and the divider. It then observes the activity's templateEffectInfo, and each
 * value passes through bindAnimalName, which looks up string resources for the value and shows the
 * name and divider again. The binding is set to null in onDestroyView.
 */
package com.video.master.function.edit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.R
import com.video.master.ad.rewards.result.AnimalResourceMapper
import com.video.master.base.fragment.BaseFragment
import com.video.master.databinding.FragmentTemplateEditBottomAnimalBinding
import com.video.master.function.template.editpage.module.TemplateEditModule
import com.video.master.utils.ViewUtils2

class TemplateEditBottomAnimalFragment : BaseFragment() {
    private var _binding: FragmentTemplateEditBottomAnimalBinding? = null
    private val binding
        get() = _binding!!

    companion object {
        fun newInstance(): TemplateEditBottomAnimalFragment {
            val args = Bundle()
            val fragment = TemplateEditBottomAnimalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTemplateEditBottomAnimalBinding.inflate(inflater, container, false)
        binding.tvAnimalName.text = getString(R.string.analyzing_and_matching)
        ViewUtils2.setVisible(binding.tvAnimalLoading, true)
        ViewUtils2.setVisible(binding.tvAnimalName, false)
        ViewUtils2.setVisible(binding.line, false)
        // The host activity must implement TemplateEditModule, or this cast throws. If the model
        // or its effect info is null, the !! on the next line throws.
        val model = (requireActivity() as TemplateEditModule).templateDataModel
        // The observer is tied to viewLifecycleOwner, so callbacks stop once the view is destroyed
        // and the binding is null.
        model?.templateEffectInfo!!.observe(viewLifecycleOwner) {
            bindAnimalName(it)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun bindAnimalName(item: String) {
        // The you_are_a string is a format pattern that takes the resolved animal title as its
        // argument.
        binding.tvAnimalName.text = String.format(
            getString(R.string.you_are_a),
            getString(AnimalResourceMapper.getTitleRes(item))
        )
        binding.animalDescText.text = getString(AnimalResourceMapper.getDescriptionRes(item))
        ViewUtils2.setVisible(binding.tvAnimalLoading, false)
        ViewUtils2.setVisible(binding.tvAnimalName, true)
        ViewUtils2.setVisible(binding.line, true)
    }
}
