/*
 * A full-screen splash ad view that picks an image or video renderer for a cached file, attaches
 * itself to a host container, and reports events through an AdEventListener. Callers set the cache
 * with setOwnSplashAdCache and then call render once. The adapter then calls
 * setupConfigOnDisplaySuccess, which moves this view into the container and wires up clicks. The
 * OnceGate fields make render, the shown event and the close event each fire at most once.
 */
package com.video.master.ad.own.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.UiThread
import androidx.lifecycle.LifecycleOwner

import com.video.adsdk.util.AdKit
import com.video.master.R
import com.video.master.ad.own.cache.AdCache
import com.video.master.ad.own.cache.OnceGate
import com.video.master.ad.own.listener.AdEventListener
import com.video.master.utils.MediaUtil

class MediaOwnSplashAd @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var listener: AdEventListener? = null
    private var adapter: BaseSplashAdAdapter? = null
    private var container: FrameLayout? = null
    var mediaFilePath = ""
        private set
    private var clickUrl = ""

    var adRenderSuccess = false

    private val closeButton: View
    private val mediaContainer: FrameLayout

    // —— 事件单次门：保证渲染、曝光、关闭只触发一次 ——
    private val renderOnce = OnceGate()
    private val showOnce = OnceGate()
    private val interactionOnce = OnceGate()

    /**
     * Set by setupConfigOnDisplaySuccess; when true, attaching to a window triggers notifyAdShown.
     */
    private var pendingShow = false

    init {
        inflate(context, R.layout.ad_own_splash_view, this)
        closeButton = findViewById(R.id.view_ad_close)
        mediaContainer = findViewById(R.id.fl_media_container)
    }

    private fun jumpToUrl() {
        AdKit.openUrl(context, clickUrl)
        AdKit.logDebug("jump to url:$clickUrl")
    }

    /**
     * Opens the click URL on every tap. onAdClicked is reported on each tap until close has been
     * reported, because the gate is only read here and never acquired.
     */
    private fun onContentClick(view: View) {
        jumpToUrl()
        if (interactionOnce.isTriggered) return
        listener?.onAdClicked()
    }


    private fun onCloseClick(view: View) {
        notifyClosed()
    }

    private fun notifyClosed() {
        // Close goes through interactionOnce, so repeated taps report onAdClosed only once.
        if (!interactionOnce.tryAcquire()) return
        listener?.onAdClosed()
    }

    @SuppressLint("SetTextI18n")
    fun notifyAdShown() {
        if (!showOnce.tryAcquire()) return
        listener?.onAdShown()
    }

    @UiThread
    fun render(
        container: FrameLayout,
        listener: AdEventListener?
    ) {
        if (!renderOnce.tryAcquire()) return
        this.container = container
        this.listener = listener
        // The adapter is chosen by file path, so setOwnSplashAdCache must run before render.
        this.adapter = if (MediaUtil.isValidVideo(mediaFilePath)) {
            VideoOwnSplashAdAdapter(this)
        } else {
            ImageSplashAdAdapter(this)
        }

        val owner = AdKit.findFragmentActivity(container) as? LifecycleOwner
        adapter?.bind(mediaContainer, owner, listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pendingShow) notifyAdShown()
    }

    fun setupConfigOnDisplaySuccess(pendingShow: Boolean) {

        this.pendingShow = pendingShow
        // Detaching first is needed because adding a view that still has a parent throws
        // IllegalStateException.
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
        if (visibility != View.VISIBLE) visibility = View.VISIBLE
        // Nothing is added if render has not stored a container.
        container?.addView(
            this,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        setBackgroundColor(Color.BLACK)

        // 6. 设置点击事件
        setOnClickListener { view: View -> onContentClick(view) }
        closeButton.setOnClickListener { view: View -> onCloseClick(view) }
    }


    fun setOwnSplashAdCache(adCache: AdCache) {
        this.mediaFilePath = adCache.downloadPath
        this.clickUrl = adCache.config.clickUrl
    }


    fun setUsingAdCache(usingAdCache: Boolean) {
    }
}
