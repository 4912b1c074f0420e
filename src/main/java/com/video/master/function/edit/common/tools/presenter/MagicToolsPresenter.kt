/*
 * Drives the magic-pen tool strip: an add tool that opens `MagicEditFragment`, and a scale tool
 * that starts disabled until `onSliderChanged` enables it. Clicking scale weakly remembers the
 * selected pen slider and seeds the shared progress fragment from the matching view's `scaleX`. It
 * then adds that fragment with a back stack entry. `ScaleProgressListener` turns later progress
 * into a scale and applies it to the view found through the slider's bean `loadTime`. Lifecycle
 * callbacks show a scale guide when the editor closes with pen clips present, and on resume an
 * empty track opens the editor automatically.
 */
package com.video.master.function.edit.common.tools.presenter

import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.function.edit.common.CommonProgressFragment
import com.video.master.function.edit.common.tools.CommonToolsAdapter
import com.video.master.function.edit.common.tools.CommonToolsData
import com.video.master.function.edit.common.tools.VideoEditCommonToolsFragment
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.magic.MagicBeanManager
import com.video.master.function.edit.magic.MagicEditFragment
import com.video.master.function.edit.magic.MagicEffectManager
import com.video.master.function.edit.magic.MagicGifBean
import com.video.master.function.edit.magic.MagicGifImageView
import com.video.master.function.guide.edit.EditGuideManager
import com.video.master.function.materialstore.manager.MaterialStoreManager
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.widget.TrackMagicPenSlider
import com.video.master.function.videolist.selection.ItemPosition
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus

class MagicToolsPresenter : BaseEditPresenter() {
    /**
     * Index 0 is the add tool and index 1 the scale tool; `onSliderChanged` writes index 1
     * directly.
     */
    private val toolItems = arrayListOf<CommonToolsData>()

    /**
     * Held weakly so the presenter does not keep a slider alive; once collected, or after being
     * cleared, `applyScale` does nothing.
     */
    private var penSliderRef: WeakReference<TrackMagicPenSlider>? = null

    /**
     * One progress fragment is created lazily and reused on every scale click; its listener keeps
     * a reference back to this presenter.
     */
    private val progressFragment by lazy {
        CommonProgressFragment().apply {
            setListener(ScaleProgressListener(this@MagicToolsPresenter))
        }
    }

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
            val fragment = fragment ?: return
            if (f is MagicEditFragment) {
                // Null when the track fragment or operator is missing, which skips the guide just
                // like `true` does.
                val hasNoWrappers =
                    fragment.trackFragment?.trackOperator?.hasNoWrappers()
                if (hasNoWrappers == false) {
                    val rvTools = fragment.findViewSafe(R.id.toolsList) as RecyclerView
                    // The second laid-out child of the tools list; null when fewer than two rows
                    // are laid out, and then no guide appears.
                    val rlTool = rvTools.getChildAt(1)
                    rlTool?.let {
                        val requireActivity = fragment.requireActivity()
                        val manager = EditGuideManager(requireActivity)
                        manager.showMagicScaleGuide(it)
                    }
                }
            }
        }
    }

    override fun getTools(): List<CommonToolsData> {
        toolItems.clear()
        val tools = arrayListOf<CommonToolsData>(
            CommonToolsData(iconRes = R.drawable.ic_edit_magic_add, titleRes = R.string.edit_magic, tag = ""),
            CommonToolsData(iconRes = R.drawable.ic_edit_magic_size, titleRes = R.string.edit_magic, tag = "tag_scale", enable = false),
        )
        toolItems.addAll(tools)
        return toolItems
    }

    override fun onToolClicked(
        data: CommonToolsData,
        position: Int,
        toolsAdapter: CommonToolsAdapter,
    ): Boolean {
        if (activity == null || host == null) {
            return false
        }
        if (!data.enable) {
            return false
        }
        if (data.tag == "tag_scale") {
            // Cleared before a new slider is looked up; if the selection is not a pen slider, the
            // reference stays empty and later progress changes scale nothing.
            penSliderRef?.clear()
            val toolsFragment = fragment as? VideoEditCommonToolsFragment
            val selectedSlider = toolsFragment?.getSelectedSlider()
            (selectedSlider as? TrackMagicPenSlider)?.let {
                penSliderRef = WeakReference(it)
                val magicView = findMagicView(it)
                magicView?.let {
                    // Inverse of ScaleProgressListener.toScale
                    val progress = ((it.scaleX - 0.2f) / 0.016f).roundToInt()
                    progressFragment.setProgress(progress)
                }
            }
            val manager = activity?.supportFragmentManager
            // Skipping the add when the fragment is already attached avoids adding it twice.
            // State-loss commit lets the transaction go through even after the activity saved its
            // state.
            if (!progressFragment.isAdded) {
                manager?.beginTransaction()?.add(R.id.fragment_below_progress, progressFragment)
                    ?.addToBackStack(null)?.commitAllowingStateLoss()
            }
        } else {
            openMagicEditor()
        }
        return true
    }

    /**
     * Selections are reset before beans load. The load callback and the `isNeedsSync` branch both
     * push paints to the magic editor, and the flag is cleared so the immediate push happens only
     * once per sync request.
     */
    private fun openMagicEditor() {
        MaterialStoreManager.getInstance().resetConfig()
        MagicBeanManager.getInstance().resetSelection()
        MagicEffectManager.getInstance().clearSelection()
        MagicBeanManager.getInstance().loadMagicBeans {
            refreshMagicBeans(it)
        }
        if (MagicBeanManager.getInstance().isNeedsSync) {
            host?.magicEditFragment?.also {
                val beans: List<MagicGifBean> = MagicBeanManager.getInstance().beans
                it.submitPaints(beans)
            }
            MagicBeanManager.getInstance().isNeedsSync = false
        }
        activity?.openFragment(MagicEditFragment::class.java, null)
        hideTopFragment()
        EventBus.getDefault().post(ItemPosition(102))
    }


    /**
     * The list is dropped when either the host or the activity is null.
     */
    private fun refreshMagicBeans(list: List<MagicGifBean>) {
        host ?: return
        activity ?: return
        host?.magicEditFragment?.also {
            it.submitPaints(list)
        }
    }

    /**
     * Views tagged with the bean's `loadTime` are removed before the slider itself. This still
     * returns true when the wrapper or its data is null; other clip types return false.
     */
    override fun applyDelete(clip: TrackClip?): Boolean {
        if (clip is TrackMagicPenSlider) {
            val wrapper = clip.dataWrapper
            wrapper?.run {
                (this.data as MagicGifBean?)?.run {
                    MagicEffectManager.getInstance().removeViewsByTag(loadTime)
                }
            }
            fragment?.trackFragment?.trackOperator?.removeSlider(clip)
            return true
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun shouldShowDelete(): Boolean {
        return true
    }

    /**
     * Depends on `getTools` having filled `toolItems`, since index 1 must exist.
     */
    override fun onSliderChanged(slider: TrackClip, enable: Boolean) {
        super.onSliderChanged(slider, enable)
        toolItems[1].enable = enable
        observer?.onDataChanged(toolItems)
    }

    override fun onFragmentViewCreated(f: VideoEditBaseFragment) {
        super.onFragmentViewCreated(f)
        f.activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        f.activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
            fragmentCallbacks,
            false
        )
    }

    override fun onFragmentDestroyed(f: VideoEditBaseFragment) {
        super.onFragmentDestroyed(f)
        f.activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(
            fragmentCallbacks
        )
    }

    override fun onFragmentResumed(f: VideoEditBaseFragment) {
        val trackFragment = f.trackFragment ?: return
        if (trackFragment.trackOperator?.hasNoWrappers() == true) {
            openMagicEditor()
        }
    }

    override fun onFragmentPaused(f: VideoEditBaseFragment) {
    }

    override fun onScrolled(position: Int): Boolean {
        return false
    }

    private fun findMagicView(slider: TrackMagicPenSlider): MagicGifImageView? {
        val bean = slider.dataWrapper?.data as MagicGifBean?
        return bean?.let { MagicEffectManager.getInstance().findViewByTag(it.loadTime) }
    }

    /**
     * Progress 0 maps to 0.2 and progress 50 to 1.0. `formatLabel` uses the default locale, so the
     * decimal separator can vary. Confirm adds nothing because changes and resets are already
     * applied live.
     */
    class ScaleProgressListener(private val presenter: MagicToolsPresenter) : CommonProgressFragment.ProgressListener {
        override fun formatLabel(progress: Int): String {
            return String.format("%.1f", toScale(progress))
        }

        override fun onReset(progress: Int) {
            applyScale(toScale(progress))
        }

        override fun onConfirm(progress: Int) {
        }

        override fun getIconResId(): Int {
            return R.drawable.ic_edit_magic_size
        }

        override fun onProgressChanged2(sb: SeekBar?, progress: Int) {
            applyScale(toScale(progress))
        }

        // Maps seek bar progress to a view scale starting at 0.2
        private fun toScale(progress: Int) = 0.2f + 0.016f * progress

        /**
         * Besides calling the view's `setScale`, this writes `scaleX`/`scaleY` directly, and
         * `scaleX` is what the scale click reads back to seed the progress.
         */
        private fun applyScale(newScale: Float) {
            presenter.run {
                penSliderRef?.get()?.let {
                    findMagicView(it)?.also {
                        it.setScale(newScale)
                        it.run {
                            scaleX = newScale
                            scaleY = newScale
                            invalidate()
                        }
                    }
                }
            }
        }
    }
}
