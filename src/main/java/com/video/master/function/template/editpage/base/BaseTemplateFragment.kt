/*
 * Gives the template edit page's fragments a data-binding view. Each subclass supplies a layout
 * id, and onCreateView inflates it into binding. initViews then runs before the root view is
 * returned, so it can already use binding but runs before onViewCreated.
 */
package com.video.master.function.template.editpage.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.video.master.function.base.BaseModuleFragment
import com.video.master.function.template.editpage.module.TemplateEditModule

abstract class BaseTemplateFragment<D : ViewDataBinding> : BaseModuleFragment<TemplateEditModule>() {
    /**
     * Assigned only in onCreateView, and only when getLayoutId is nonzero.
     */
    lateinit var binding: D

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // A layout id of 0 means no data binding, so binding stays uninitialized and reading it
        // throws.
        if (getLayoutId() == 0) {
            initViews()
            return super.onCreateView(inflater, group, bundle)
        } else {
            // Inflated with attachToParent false because the fragment manager adds the returned
            // root to the container itself.
            binding = DataBindingUtil.inflate<D>(LayoutInflater.from(inflater.context), getLayoutId(), group, false)
            // Called after binding is assigned so initViews can read it.
            initViews()
            return binding.getRoot()
        }
    }

    abstract fun initViews()
}
