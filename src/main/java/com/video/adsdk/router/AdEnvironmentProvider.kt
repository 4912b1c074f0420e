/*
 * Holds process-wide ad state: the application context, business info, global listener, a lazily
 * opened preferences file, and a weak reference to the current activity that lifecycle callbacks
 * keep up to date. The ad context is the current activity, or the application context if there is
 * none, always wrapped to cancel screen adaptation.
 */
package com.video.adsdk.router

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.video.adsdk.engine.AutoSizeContextWrapper
import java.lang.ref.WeakReference

object AdEnvironmentProvider: Application.ActivityLifecycleCallbacks {
    lateinit var context: Application
    private var initialized = false

    lateinit var business: BusinessInfo

    /**
     * The first access throws if context is unset. Because lazy does not cache a failed
     * initializer, a later access tries again.
     */
    private val spInstance by lazy {
        if (!::context.isInitialized) {
            throw RuntimeException("context is not init yet!")
        }

        context.getSharedPreferences("wonder_ad_environment", Context.MODE_PRIVATE)
    }

    fun getSpPreferences() = spInstance

    lateinit var globalAdCallback: AdModuleListener

    fun isInitialized() = initialized

    // 持有当前Activity的弱引用
    private var activityRef: WeakReference<Activity>? = null

    fun getCurrentActivity() = activityRef?.get()

    /**
     * With no live activity this needs context to be assigned, or the lateinit read throws.
     */
    fun getAdContext(): Context {
        val currentActivity = getCurrentActivity() ?: context
        return AutoSizeContextWrapper(currentActivity)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (activityRef?.get() != null) {
            activityRef?.clear()
        }

        activityRef = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    /**
     * Resuming makes the activity current. For example, after B finishes and A resumes, the
     * reference moves back to A.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activityRef?.get() == null) {
            activityRef = WeakReference(activity)
            return
        }

        if (activityRef?.get() != activity) {
            activityRef?.clear()
            activityRef = WeakReference(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
