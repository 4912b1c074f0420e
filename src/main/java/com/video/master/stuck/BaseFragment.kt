/*
 * Inflates layoutId and calls loadData once the view exists and the fragment has been marked
 * visible through setUserVisibleHint. Either event can come first, so both onViewCreated and
 * setUserVisibleHint run the same check. onDestroyView clears both flags so that a recreated view
 * loads again.
 */
package com.video.master.stuck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    /** 是否已经加载过  */
    private var lazyLoaded = false
    /** view已经创建完毕  */
    private var viewCreated = false
    /** fragment的view,也是所有view的父亲。  */
    private lateinit var parentView: View

    /**
     * 布局资源id
     */
    protected abstract val layoutId: Int

    /**
     * 懒加载当前的fragment数据
     */
    private fun lazyLoadIfVisible() {
        // A visibility hint that arrives before onCreateView is ignored here and checked again
        // from onViewCreated.
        if (!viewCreated) return
        // loadData runs on every visible hint while the view exists, not only the first;
        // lazyLoaded only controls whether onInvisible is called.
        if (userVisibleHint) {
            loadData()
            lazyLoaded = true
        } else {
            // onInvisible fires only after at least one load, so a fragment hidden before it was
            // ever shown gets no callback.
            if (lazyLoaded) {
                onInvisible()
            }
        }
    }

    protected open fun onInvisible() {
        // 当切换到不可见时调用
    }

    /**
     * 加载需要的数据
     */
    protected abstract fun loadData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parentView = inflater.inflate(layoutId, container, false)
        viewCreated = true
        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lazyLoadIfVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
        lazyLoaded = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoadIfVisible()
    }
}
