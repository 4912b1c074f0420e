/*
 * Shows GPayGuideActivity shortly after the Play billing proxy activity pauses, for users that
 * GuideConfig allows. initialize stores the config and registers lifecycle callbacks, unless the
 * prefs already record a shown guide or the user is not new. Creating the target activity resets
 * the per-session state, and a billing pause with every condition true schedules message 1.
 * Message 1 starts the guide, saves the shown flag and schedules message 2, which finishes the
 * guide after getDelaySeconds. The guide activity is tracked through a weak reference that the
 * same callbacks set and clear.
 */
package com.go.subfloat

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

class GPayGuideManager private constructor() {

    companion object {
        fun getInstance() = InstanceHolder.instance
    }

    /**
     * Returns null until initialize supplies a config that overrides it, because the default
     * config returns null.
     */
    fun getResources(): Resources? = configCallback.getResources()

    private object InstanceHolder {
        val instance = GPayGuideManager()
    }

    /**
     * Sent to the config when the guide launches; it is reset to 1 on each creation of the target
     * activity and can be changed through setGuideIndex.
     */
    private var guideIndex: Int = 1
    /**
     * Weak so that a finished guide activity is not kept alive; message 2 finds nothing to finish
     * once the activity is destroyed.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var application: Application? = null
    private var configCallback: GuideConfig = DefaultConfigCallback()
    /**
     * Prevents a second guide from being scheduled in the same target-activity session.
     */
    private var shown = false
    private var fromLauncher = false

    /**
     * Created on first use inside a lifecycle callback, which runs on the main thread, so the
     * no-argument Handler binds to the main looper.
     */
    private val delayHandler: DelayHandler by lazy {
        DelayHandler()
    }

    private fun getGuidePrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("GPAY_GUIDE", Context.MODE_PRIVATE)
    }

    fun initialize(app: Application, configCallback: GuideConfig) {
        application = app
        this.configCallback = configCallback
        // Once the guide has been shown, later calls register nothing, so it appears at most once
        // while these prefs are kept.
        if (getGuidePrefs(app).getBoolean("KEY_GPAY_GUIDE_SHOWED", false)) return
        if (!configCallback.isNewUser()) return

        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is GPayGuideActivity) {
                    activityRef = WeakReference(activity)
                }
                // Each new target activity reevaluates fromLauncher and resets shown, which allows
                // one more guide, and the index, which its exit dialog's purchase alone sets to 2.
                if (activity.javaClass.name == configCallback.getTargetActivityName()) {
                    fromLauncher = configCallback.shouldShowOn(activity)
                    shown = false
                    guideIndex = 1
                }
            }

            override fun onActivityPaused(activity: Activity) {
                // Only this class name triggers the check. Example: with all five conditions true,
                // shown becomes true and the guide opens 500 ms later; a second billing pause in
                // the same session does nothing.
                if (activity.javaClass.name == "com.android.billingclient.api.ProxyBillingActivity") {
                    val isNewUser = configCallback.isNewUser()
                    val logS = "isNewUser -> ${isNewUser}, " +
                            "isShowed -> ${shown}, isFromLauncher -> ${fromLauncher}, " +
                            "isAbOpen -> ${configCallback.isAbOpen()}, isBuyUser -> ${
                                configCallback.isBuyUser()
                            }"
                    if (isNewUser && !shown && fromLauncher && configCallback.isAbOpen() && configCallback.isBuyUser()) {
                        shown = true
                        delayHandler.sendEmptyMessageDelayed(1, 500)
                    }
                }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (activity is GPayGuideActivity) {
                    activityRef = null
                }
            }
        })
    }

    fun setGuideIndex(index: Int) {
        guideIndex = index
    }

    /**
     * Used before initialize is called: it supplies no resources and ignores guide indexes, and
     * the interface defaults report an old user with no target activity.
     */
    class DefaultConfigCallback : GuideConfig {
        override fun getResources(): Resources? {
            return null
        }

        override fun setGuideIndex(index: Int) {

        }
    }


    @SuppressLint("HandlerLeak")
    private inner class DelayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Does nothing when no application is stored. The shown flag is written before
                    // startActivity, so the guide is recorded as shown even if the start throws.
                    application?.let { app ->
                        val intent = Intent().apply {
                            // NEW_TASK is required because the activity is started from an
                            // Application context rather than from an Activity.
                            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        application?.let {
                            getGuidePrefs(it).edit().putBoolean("KEY_GPAY_GUIDE_SHOWED", true).apply()
                            intent.setClass(it, GPayGuideActivity::class.java)
                        }
                        app.startActivity(intent)
                    }
                    // Runs even when no application is stored, so the index is still sent and the
                    // finish timer is still scheduled.
                    configCallback.setGuideIndex(guideIndex)
                    // Example: 2.5 seconds gives 2500.0f, which becomes 2500 ms; the default of 0
                    // finishes the guide on the next message turn.
                    val delayMillis = (configCallback.getDelaySeconds() * 1000L).toLong()
                    sendEmptyMessageDelayed(2, delayMillis)
                }

                2 -> {
                    // If the guide activity was never created or has already been destroyed, the
                    // reference is null and nothing happens.
                    activityRef?.get()?.finish()
                }
            }

        }
    }
}
