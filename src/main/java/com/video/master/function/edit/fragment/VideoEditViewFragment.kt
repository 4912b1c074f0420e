/*
 * Acts as an overlay layer on the video edit screen, driven entirely by EventBus events on the
 * main thread. A save start shows a progress view, either the VIP or the plain one depending on
 * purchase state. Progress events then feed it, and a finish or fail event hides it. A resolution
 * event shows a resolution chooser with sizes derived from the current output parameters. All
 * three views are inflated lazily from ViewStubs the first time they are needed. While any of them
 * is shown, the root is made clickable and dimmed so that it catches outside touches and back
 * presses, and hiding them restores a transparent, non-clickable root.
 */
package com.video.master.function.edit.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.base.fragment.BaseFragment
import com.video.master.reward.unlock.RewardUnlockManager
import com.video.master.function.edit.event.EditStateHolder
import com.video.master.function.edit.event.FloatValueHolder
import com.video.master.function.edit.event.ResolutionConstants
import com.video.master.function.edit.event.ThemeListUpdateEvent
import com.video.master.function.edit.event.ThemeTextInfo
import com.video.master.function.edit.view.GenerateVideoProgressDialog
import com.video.master.function.edit.view.GenerateVideoProgressVipDialog
import com.video.master.function.edit.view.ResolutionSelectDialog
import com.video.master.function.share.ShareStatistics
import com.video.master.subscribe.PayManager
import com.video.master.utils.MediaUtil
import com.video.master.utils.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoEditViewFragment : BaseFragment() {
    private var rootView: View? = null
    private var progressStub: ViewStub? = null
    private var progressVipStub: ViewStub? = null
    private var resolutionStub: ViewStub? = null
    /**
     * This holds whichever progress view onSaveStartEvent last chose. The progress, hide and
     * back-press logic all act through this reference only.
     */
    private var currentProgressDialog: GenerateVideoProgressDialog? = null
    private var progressDialog: GenerateVideoProgressDialog? = null
    private var progressVipDialog: GenerateVideoProgressVipDialog? = null

    // 视频宽高选择
    private var resolutionDialog: ResolutionSelectDialog? = null
    /**
     * The animators are built once, together with the resolution dialog, and are restarted on
     * every showing.
     */
    private var translateAnimator: ObjectAnimator? = null
    private var alphaAnimator: ObjectAnimator? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration is paired with the unregister in onDestroy, so events are delivered for the
        // fragment's whole life.
        EventBusHelper.register(this)
        rootView = inflater.inflate(
            R.layout.fragment_video_edit_view, container, false
        )
        // The stubs stay uninflated here; each is inflated at most once, guarded by a null check
        // on the dialog it yields.
        progressStub = rootView!!.findViewById(R.id.fragment_view_stub_progress)
        progressVipStub = rootView!!.findViewById<ViewStub>(R.id.fragment_view_stub_progress_vip)
        resolutionStub = rootView!!.findViewById(R.id.fragment_view_stub_resolution)
        initTouchListener()
        return rootView
    }

    /**
     * On ACTION_UP outside the visible resolution dialog's bounds, this hides the dialog, resets
     * the root and consumes the touch. Every other touch returns false and passes through.
     */
    fun initTouchListener() = let {
        rootView!!.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    if (resolutionDialog != null && resolutionDialog!!.visibility == View.VISIBLE) {
                        // Screen coordinates match rawX and rawY. For example, with the dialog at
                        // (0, 800) and a height of 600, a tap at rawY 700 closes it, while a tap
                        // at rawY 1000 falls through.
                        val location = IntArray(2)
                        resolutionDialog!!.getLocationOnScreen(location)
                        // 点击在弹窗外部时关闭弹窗
                        if (event.rawX < location[0] || event.rawX > location[0] + resolutionDialog!!.width
                            || event.rawY < location[1] || event.rawY > location[1] + resolutionDialog!!.height
                        ) {
                            resolutionDialog!!.visibility = View.GONE
                            rootView!!.isClickable = false
                            rootView!!.setBackgroundResource(android.R.color.transparent)
                            return@setOnTouchListener true
                        }
                    }
                    return@setOnTouchListener false
                }
                else -> return@setOnTouchListener false
            }
        }
    }

    override fun onDestroy() {
        EventBusHelper.unregisterIfRegistered(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(event: FloatValueHolder?) {
        // Before the first save start there is no current progress view, so early progress events
        // are dropped.
        if (event != null && !isDetached) {
            currentProgressDialog?.setProgressFraction(event.value)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResSelectEvent(event: ResolutionConstants) {
        if (!isDetached) {
            val spliceInfo = VideoEditDataManager.getInstance().outputParams
            val mVideoWidth = spliceInfo.videoWidth
            val mVideoHeight = spliceInfo.videoHeight
            // The map is read below by the keys 480, 720 and 1080; a missing key leaves that
            // option's size unset.
            val result = MediaUtil.getResolutionSizes(mVideoWidth, mVideoHeight)
            if (resolutionStub != null) {
                // This runs on the first showing only. It inflates the stub, builds the animators
                // and sets the VIP flag visibility, none of which is recomputed on later showings.
                if (resolutionDialog == null) {
                    resolutionDialog =
                        resolutionStub!!.inflate().findViewById(R.id.fragment_edit_res_select_view)
                    // The dialog starts offset downward by the root's width in pixels and settles
                    // at translationY 0.
                    translateAnimator = ObjectAnimator.ofFloat(
                        resolutionDialog as ResolutionSelectDialog, "translationY", rootView!!.width.toFloat(), 0f
                    )
                    translateAnimator!!.interpolator = OvershootInterpolator(1f)
                    translateAnimator!!.duration = 300
                    // The fade covers the whole root, dimmed background included, from transparent
                    // to opaque.
                    alphaAnimator = ObjectAnimator.ofFloat(rootView as View, "Alpha", 0f, 1f)
                    alphaAnimator!!.interpolator = DecelerateInterpolator()
                    alphaAnimator!!.duration = 300

                    // The Free state hides both VIP flags; any other state leaves them as
                    // inflated.
                    when(PayFacade.getPurchaseQuery().purchaseState){
                        PurchaseState.Free -> {
                            resolutionDialog?.vipFlag720p?.visibility = View.GONE
                            resolutionDialog?.vipFlag1080p?.visibility = View.GONE
                        }
                        else -> {}
                    }
                    // Each reward unlock hides only its own resolution's flag, regardless of
                    // purchase state.
                    if (RewardUnlockManager.isUnlocked(ResolutionSelectDialog.UnlockKeys.unlock720)){
                        resolutionDialog?.vipFlag720p?.visibility = View.GONE
                    }
                    if (RewardUnlockManager.isUnlocked(ResolutionSelectDialog.UnlockKeys.unlock1080)){
                        resolutionDialog?.vipFlag1080p?.visibility = View.GONE
                    }

                }
                //显示
                if (resolutionDialog != null) {
                    // A clickable, dimmed root receives the outside taps that the touch listener
                    // uses to close the dialog.
                    rootView!!.isClickable = true
                    rootView!!.setBackgroundResource(R.color.video_generate_bg)
                    resolutionDialog!!.visibility = View.VISIBLE
                    resolutionDialog?.hideRewardGuide()
                    translateAnimator!!.start()
                    alphaAnimator!!.start()
                    resolutionDialog!!.isClickable = true

                    if (result.get(480) != null) {
                        val mediumSize = result.get(480) as IntArray?
                        if (mediumSize != null) {
                            resolutionDialog!!.setLowRes(mediumSize)
                        }
                    }

                    if (result.get(720) != null) {
                        val mediumSize = result.get(720) as IntArray?
                        if (mediumSize != null) {
                            resolutionDialog!!.setMediumRes(mediumSize)
                        }
                    }


                    if (result.get(1080) != null) {
                        val mediumSize = result.get(1080)
                        if (mediumSize != null) {
                            resolutionDialog!!.setHighRes(mediumSize)
                        }
                    }
                    // After the three individual setters, the dialog also receives the full size
                    // map.
                    resolutionDialog!!.setResResult(result)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFailEvent(failEventEvent: ThemeListUpdateEvent) {
        if (!isDetached) {
            hideProgress()
            ToastUtils2.showToast(
                context, R.string.video_edit_save_failed
            )
        }
    }

    private fun hideProgress() {
        // This does nothing before any progress view has been current. The current reference is
        // kept, so the next save start hides the same view again before switching.
        if (isDetached || currentProgressDialog == null) {
            return
        }
        rootView!!.isClickable = false
        currentProgressDialog!!.setProgressFraction(0f)
        currentProgressDialog!!.visibility = View.GONE
        rootView!!.setBackgroundResource(android.R.color.transparent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFinishEvent(finishEvent: ThemeTextInfo) {
        // Unlike a failure, finishing shows no toast; the detached check happens inside
        // hideProgress.
        hideProgress()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveStartEvent(startEvent: EditStateHolder) {
        if (isDetached) {
            return
        }
        //切换进度框
        if (currentProgressDialog != null) {
            currentProgressDialog!!.visibility = View.GONE
        }
        // The purchase state is checked on every save start, so a purchase made between saves
        // switches to the VIP view.
        if (PayManager.isPurchased()) {
            if (progressVipStub != null) {
                if (progressVipDialog == null) {
                    // inflate() replaces the stub in the hierarchy, so the inflated view is then
                    // looked up from rootView by its own id.
                    progressVipStub!!.inflate()
                    progressVipDialog = rootView!!.findViewById<GenerateVideoProgressVipDialog>(
                        R.id.fragment_edit_progress_total_view_vip
                    )
                }
                progressVipDialog?.showVipFunctionCount()
                // If that lookup finds nothing, the current view becomes null and nothing is
                // shown.
                currentProgressDialog = progressVipDialog
                if (currentProgressDialog != null) {
                    rootView!!.isClickable = true
                    rootView!!.setBackgroundResource(R.color.video_generate_bg)
                    currentProgressDialog!!.visibility = View.VISIBLE
                    currentProgressDialog!!.setProgressFraction(0f)
                    if (currentProgressDialog is GenerateVideoProgressVipDialog) {
                        (currentProgressDialog as GenerateVideoProgressVipDialog).showVipFunctionCount()
                    }
                }
            }
        } else {
            if (progressStub != null) {
                if (progressDialog == null) {
                    progressStub!!.inflate()
                    progressDialog = rootView!!.findViewById<GenerateVideoProgressDialog>(
                        R.id.fragment_edit_progress_total_view
                    )
                }
                currentProgressDialog = progressDialog
                if (currentProgressDialog != null) {
                    rootView!!.isClickable = true
                    rootView!!.setBackgroundResource(R.color.video_generate_bg)
                    currentProgressDialog!!.visibility = View.VISIBLE
                    currentProgressDialog!!.setProgressFraction(0f)
                }
            }
        }
    }

    /**
     * The visible progress view is checked first. A back press during saving is consumed and only
     * reported, so the progress stays on screen. Otherwise a visible resolution dialog is closed,
     * and only when neither is shown does the base class handle it.
     */
    override fun popChildBackStack(): Boolean {
        if (!isHidden && !isDetached && currentProgressDialog != null && currentProgressDialog!!.visibility == View.VISIBLE) {
            //点击返回键
            ShareStatistics.reportSaveExit(
                System.currentTimeMillis() - VideoEditDataManager.getInstance().startTime,
                VideoEditDataManager.getInstance().sumClipLength().toLong()
            )
            return true
        }


        if (!isHidden && !isDetached && resolutionDialog != null && resolutionDialog!!.visibility == View.VISIBLE) {
            // This performs the same reset as an outside tap in the touch listener.
            resolutionDialog!!.visibility = View.GONE
            rootView!!.isClickable = false
            rootView!!.setBackgroundResource(android.R.color.transparent)
            return true
        }
        return super.popChildBackStack()
    }
}
