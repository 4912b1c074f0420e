/*
 * Shows a launcher screen where the user picks business (type 1) or personal (type 2) to accept
 * the policy and move on. onActivityCreated enables zoom on both ZoomItemLayout buttons, wires
 * their clicks, starts a chained entrance animation and uploads a shown event. Either click runs
 * finishAgreement, which saves the agreement flag, schedules the jump to the home page, logs the
 * type, posts a PolicyPlaceholder event and reports subscribe status.
 */
package com.video.master.function.home.ui.launcher2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.video.master.R
import com.video.master.abtest2.AbTestService
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.common.ui.zoom.ZoomItemLayout
import com.video.master.function.home.HomePageManager
import com.video.master.policy.holder.PolicyPlaceholder
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.data.SubscribeEntrance

class Launcher2Fragment : Fragment() {

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of Launcher2Fragment.
         */
        fun createInstance(): Launcher2Fragment {
            return Launcher2Fragment()
        }

    }

    /**
     * Fired from animateIn's onAnimationEnd so the next animation stage can start; a null callback
     * ends the chain.
     */
    interface OnCompleteCallback {
        fun onComplete()
    }

    /**
     * 用户选择类型后调用，目前没有处理
     * @param type 用户类型 1:商业 2:个人
     */
    private fun onPolicyAccepted(type: Int) {

    }

    /**
     * 记录用户类型
     * @param type 用户类型 1:商业 2:个人
     */
    private fun logUserType(type: Int) {
        val e = StatisticsEvent("c000_start_user_type")
        // The type goes out as its decimal string, so 2 becomes "2".
        e.value = type.toString() + ""
        StatisticsTools.upload(e)
    }

    /**
     * 上报订阅页面的状态
     */
    private fun reportSubscribeStatus() {
        // Reports only for A/B status 1 or 2; for 1 the second argument is the milliseconds since
        // lastCheckTime, for example "1500" if the check ran 1.5 s ago, and for 2 it is null.
        val status = AbTestService.sStatus
        if (1 == status || 2 == status) {
            SubscribeReporter.reportEntrance(
                "" + AbTestService.sStatus,
                if (1 == AbTestService.sStatus) ("" + (System.currentTimeMillis() - AbTestService.lastCheckTime)) else null
            )
        }
    }

    /**
     * 记录页面跳转
     */
    private fun reportPageSkip(type: String) {
        val e = StatisticsEvent("c000_start_pg_skip")
        e.value = type
        StatisticsTools.upload(e)
    }

    /**
     * 处理协议完成的公共方法
     * @param type 用户类型 1:商业 2:个人
     */
    private fun finishAgreement(type: Int) {
        // 保存协议状态
        val prefs = AppCore.getInstance().prefs
        reportPageSkip("1")

        // The flag is written before scheduleMainEntry is called, so it is already saved when
        // navigation is requested.
        prefs.saveBooleanNow("key_has_agree_user_policy", true)

        scheduleMainEntry()
        onPolicyAccepted(type)

        logUserType(type)
        // 发送协议同意事件
        EventBusHelper.post(PolicyPlaceholder())
        reportSubscribeStatus()
    }

    /**
     * 在主线程跳转到主页
     */
    private fun scheduleMainEntry() {
        // Routing through ThreadUtils.runOnMain keeps openMainPage on the main thread, as its
        // comment requires.
        ThreadUtils.runOnMain(object : Runnable {
            override fun run() {
                openMainPage()
            }
        })
    }

    /**
     * 跳转到主页
     */
    private fun openMainPage() {
        val intent =
            HomePageManager.createIntent(lifecycleActivity)
        // Marks the home intent with SubscribeEntrance.LAUNCHER under the key "entrance".
        intent.putExtra("entrance", SubscribeEntrance.LAUNCHER)
        startActivity(intent)
        // Finishing the host after starting home keeps the launcher out of the back stack; a null
        // activity skips the finish.
        lifecycleActivity?.finish()
    }

    private fun reportStartTypeShown() {
        StatisticsTools.uploadEvent("f000_start_type_show")
    }

    private fun playEntranceAnimations() {
        // Backgrounds and title start together for 800 ms; fadeIn passes a zero offset so the
        // backgrounds only fade, while the title also slides up 50 px.
        val bg1 = requireView().findViewById<View>(R.id.launcher_bg_1)
        fadeIn(bg1, 800, null)
        val bg2 = requireView().findViewById<View>(R.id.launcher_bg_2)
        fadeIn(bg2, 800, null)
        val title = requireView().findViewById<View>(R.id.launcher_title)
        animateIn(title, 800, 50f, null)
        val policy = requireView().findViewById<View>(R.id.launcher_policy)
        // When the 600 ms policy stage ends, the policy and both buttons animate for 1000 ms, and
        // when the personal button finishes both buttons are set VISIBLE.
        animateIn(policy, 600, 50f, object : OnCompleteCallback {
            override fun onComplete() {
                val policy = requireView().findViewById<View>(R.id.launcher_policy)
                animateIn(policy, 1000, 50f, null)
                val businessBtn = requireView().findViewById<View>(R.id.businessBtn)
                animateIn(businessBtn, 1000, 50f, null)
                val personalBtn = requireView().findViewById<View>(R.id.personalBtn)
                animateIn(
                    personalBtn,
                    1000,
                    50f,
                    object : OnCompleteCallback {
                        override fun onComplete() {
                            val businessBtn =
                                requireView().findViewById<ZoomItemLayout>(R.id.businessBtn)
                            businessBtn.visibility = View.VISIBLE
                            val personalBtn =
                                requireView().findViewById<ZoomItemLayout>(R.id.personalBtn)
                            personalBtn.visibility = View.VISIBLE
                        }
                    })
            }
        })
    }

    private fun animateIn(
        view: View, time: Long, fromYDelta: Float,
        callback: OnCompleteCallback?
    ) {
        // The shared-interpolator set runs alpha 0 to 1 and a slide from fromYDelta pixels below
        // up to 0 together over time milliseconds; with fromYDelta 0 only the fade shows.
        val set = AnimationSet(true)
        val alpha: Animation = AlphaAnimation(0f, 1f)
        val translate: Animation =
            TranslateAnimation(0f, 0f, fromYDelta, 0f)
        set.addAnimation(alpha)
        set.addAnimation(translate)
        set.duration = time
        view.startAnimation(set)
        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                callback?.onComplete()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    private fun fadeIn(view: View, time: Long, callback: OnCompleteCallback?) {
        animateIn(view, time, 0f, callback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mViewModel = ViewModelProviders.of(this).get(Launcher2ViewModel::class.java)
        // TODO: Use the ViewModel
        requireView().findViewById<ZoomItemLayout>(R.id.businessBtn).enableZoom()
        requireView().findViewById<ZoomItemLayout>(R.id.personalBtn).enableZoom()
        requireView().findViewById<ZoomItemLayout>(R.id.businessBtn)
            .setOnClickListener { view: View? -> onBusinessClick(view) }
        requireView().findViewById<ZoomItemLayout>(R.id.personalBtn)
            .setOnClickListener { view: View? -> onPersonalClick(view) }
        playEntranceAnimations()
        reportStartTypeShown()
    }

    private fun onBusinessClick(view: View?) {
        finishAgreement(1)
    }

    private fun onPersonalClick(view: View?) {
        finishAgreement(2)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.launcher2_fragment, container, false)

    }

}
