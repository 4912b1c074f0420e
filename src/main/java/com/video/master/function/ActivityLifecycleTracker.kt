/*
 * Watches activity start and stop events to tell when the whole app has gone to the background.
 * When that happens it stores the time and asks the splash ad manager for an ad, except in two
 * cases: the hot-start flag was set, or the activity that stopped last is excluded.
 * onActivityStarted adds one class name per start and onActivityStopped removes one, and the list
 * reaching zero marks the switch to the background. The hot-start flag is handed out by
 * getHotStartFlag and cleared here the first time it is consumed. The last resumed
 * AppCompatActivity is kept under a weak reference.
 */
package com.video.master.function

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdActivity
import com.video.adsdk.util.AdKit
import com.video.master.function.home.LauncherActivity
import com.video.master.splashad.SplashAdManager
import com.video.master.utils.SpUtils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 系统的[Application.ActivityLifecycleCallbacks]回调接口
 */
object ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    // 将最后一个活动的Activity用弱引用保存起来
    private var currentActivityRef: WeakReference<AppCompatActivity>? = null

    // activity全路径类型名称
    private val startedActivityNames: MutableList<String> = ArrayList()
    /**
     * Starts with the launcher and the Google ads activity; addExcludedActivities and
     * removeExcludedActivities change it while the app runs.
     */
    private val excludedActivities: MutableList<Class<out Activity>> =
        mutableListOf(LauncherActivity::class.java, AdActivity::class.java)

    /**
     * 是否是第一次启动应用标志，第一次启动回到前台不需要回调onAppProcessForeground
     */
    private var firstLaunch = true


    private fun isExcludedActivity(activity: Activity): Boolean {

        for (excluded in excludedActivities) {

            // Matches on simple name only, so an activity in another package with the same simple
            // name also counts as excluded.
            if (excluded.simpleName == activity.javaClass.simpleName) {

                return true
            }
        }

        return false
    }

    // 回到前台时不做处理
    private fun onAppForeground(activity: Activity) {
    }

    private fun onAppBackground(activity: Activity) {


        // compareAndSet both reads and clears the flag, so setting it once suppresses exactly one
        // background event; the next one goes on to the checks below.
        if (hotStartFlag.compareAndSet(true, false)) {
            AdKit.logRequest(1003, "从主页退出了, 不加载广告")
            return
        }

        // The activity here is the one whose stop emptied the list, so the exclusion is judged on
        // the page the user left from.
        if (isExcludedActivity(activity)) {
            AdKit.logRequest(
                1003,
                "页面:${activity::class.java.simpleName}不支持热启动开屏场景"
            )
            return
        }

        // 记录app进入后台时间
        SpUtils.putLong("key_background_time", System.currentTimeMillis())
        // 进后台请求一下广告
        SplashAdManager.requestSplashAd(activity, 1003)
    }

    /**
     * 热启动标志
     */
    private val hotStartFlag = AtomicBoolean(false)

    fun addExcludedActivities(activities: List<Class<out Activity>>) {

        excludedActivities.addAll(activities)
    }

    fun getHotStartFlag() = hotStartFlag

    /**
     * Returns the live list, not a copy; changing it changes background detection.
     */
    fun getStartedActivityNames() = startedActivityNames

    override fun onActivityPaused(activity: Activity) {
    }

    fun removeExcludedActivities(activities: List<Class<out Activity>>) {

        // removeAll drops every equal entry, so a class that was added twice is removed entirely.
        excludedActivities.removeAll(activities)
    }

    override fun onActivityStopped(activity: Activity) {

        // Entries are class names, one per started instance, so stopping one of two started
        // instances of a class removes one entry and leaves the other.
        startedActivityNames.remove(activity.javaClass.name)

        // remove does nothing for a name that is not in the list, so a stop that has no matching
        // start, arriving while the list is empty, still reaches onAppBackground.
        if (startedActivityNames.size == 0) {

            // 从前台切回后台
            onAppBackground(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {

        startedActivityNames.add(activity.javaClass.name)

        // firstLaunch makes the very first start skip the foreground callback; it is cleared after
        // every start, so from the second start on only the size check decides.
        if (startedActivityNames.size == 1 && !firstLaunch) {

            // 从后台切回前台
            onAppForeground(activity)
        }
        firstLaunch = false
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is AppCompatActivity) {
            // A reference whose activity has been collected is replaced; the same activity
            // resuming again keeps its existing reference.
            if (currentActivityRef?.get() == null) {
                currentActivityRef = WeakReference(activity)
            } else if (currentActivityRef?.get() != activity) {
                currentActivityRef?.clear()
                currentActivityRef = WeakReference(activity)
            }
        }
    }
}
