/*
 * Shows the template's primary photo. onCreateView gets the data model from the host
 * TemplateEditActivity and has Glide load the photo path into the effect image, center-cropped,
 * with a loading drawable until the image arrives.
 */
package com.video.master.function.edit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.video.master.R
import com.video.master.base.fragment.BaseFragment
import com.video.master.databinding.FragmentTemplatePictureBinding
import com.video.master.function.template.editpage.TemplateEditActivity

class TemplatePictureFragment : BaseFragment() {
    private var _binding: FragmentTemplatePictureBinding? = null
    private val binding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTemplatePictureBinding.inflate(inflater, container, false)
        val templateDataModel = (requireActivity() as TemplateEditActivity).templateDataModel
        // Glide.with(this) ties the request to this fragment's lifecycle, so the load is paused or
        // cleared along with the fragment.
        Glide.with(this)
            .load(templateDataModel.getPrimaryPhotoPath())
            .placeholder(R.drawable.ic_art_filter_loading)
            .centerCrop()
            .into(binding.effectImage)
        return binding.root
    }
}
