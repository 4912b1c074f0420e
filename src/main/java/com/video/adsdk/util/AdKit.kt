/*
 * Shared helpers for the ad views: running work on the main thread, walking a view's context chain
 * to its FragmentActivity, launching intents for URLs, and forwarding ad request and state changes
 * to the global callback held by AdEnvironmentProvider. It also stores one integer, written by
 * setCachedId and read by getCachedId.
 */
package com.video.adsdk.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.router.AdEnvironmentProvider

object AdKit {

    /**
     * Created on first use and bound to the main looper, so posted work runs on the UI thread
     * whichever thread posts it.
     */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 在主线程执行
     */
    fun runOnMainThread(runnable: () -> Unit) {
        // On the main thread the runnable runs synchronously and finishes before this returns;
        // from any other thread it is queued and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable()
        } else {
            mainHandler.post {
                runnable()
            }
        }
    }

    fun findFragmentActivity(view: View): FragmentActivity? {
        var context = view.context
        // Unwraps ContextWrapper layers, such as a themed wrapper, until a FragmentActivity turns
        // up; an application context or a plain Activity ends the loop and yields null.
        while (context is ContextWrapper) {
            if (context is FragmentActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Starts at 0 and holds whatever setCachedId wrote last.
     */
    private var cachedId: Int = 0
    fun setCachedId(cachedId: Int) {
        this.cachedId = cachedId
    }

    fun logRequest(id: Int, msg: String) {
        if (!AdEnvironmentProvider.isInitialized()) {
            return
        }

        // When no config exists for the id, the name falls back to a label that carries the id.
        val name = AdCacheManager.configs?.get(id)?.positionName ?: "未知广告位:$id"
        val line = "WonderAdRequest[" + name + "] - " + (AdCacheManager.configs?.get(id)?.virtualId ?: 0)
    }

    fun logDebug(msg: String) {
        if (!AdEnvironmentProvider.isInitialized()) {
            return
        }
    }

    fun startIntent(context: Context, action: String?, data: String?, pkg: String?): Boolean {
        // Any Throwable while building or starting the intent, such as no activity matching it, is
        // caught, printed and reported as false.
        return try {
            val intent: Intent = Intent(action, Uri.parse(data))
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg)
            }
            if (!Activity::class.java.isInstance(context)) {
                // 非Activity需要这样才能打开
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    fun openUrl(context: Context, url: String?): Boolean {
        // A null or empty url returns false without building an intent.
        if (TextUtils.isEmpty(url)) {
            return false
        }
        return startIntent(context, Intent.ACTION_VIEW, url, null)
    }

    /**
     * 上报广告请求
     */
    fun reportAdRequest(id: Int) {
        // Unlike logRequest and logDebug, both reporters call the callback without checking
        // AdEnvironmentProvider.isInitialized.
        AdEnvironmentProvider.globalAdCallback.onAdRequest(id)
    }

    /**
     * 上报广告状态变化
     */
    fun reportAdState(id: Int, show: Boolean) {
        AdEnvironmentProvider.globalAdCallback.onAdStateChanged(id, show)
    }

    fun getCachedId(): Int {
        return cachedId
    }
}
