/*
 * A full-screen activity that does the dialog container's job. It reads the ad position from its
 * launch intent, binds the cached module to its AdDelegateView and shows it in strict mode. A
 * CLOSE AdEvent for that position finishes the activity. A back press finishes it through the
 * default handling and posts CLOSE once, guarded by the closed flag. A missing position or ad
 * finishes it straight away.
 */
package com.video.adsdk.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.Nullable
import androidx.appcompat.app.AppCompatActivity
import com.video.master.R
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.engine.AdEventReporter
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AdFullScreenContainerActivity : AppCompatActivity() {

    companion object Launcher {

        fun start(context: Context, adPosition: Int) {
            val intent = Intent(context, AdFullScreenContainerActivity::class.java)
            intent.putExtra("key_target_ad_position", adPosition)
            context.startActivity(intent)
            val shouldBeAnimated = context !is Activity
            if (shouldBeAnimated) {
            }
        }

    }

    private lateinit var mAdDelegateView: AdDelegateView

    private var adPosition: Int = 0

    private val closed: AtomicBoolean = AtomicBoolean()

    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_full_screen_ad_wrap)

        // Defaults to 0 when the extra is absent, which loadAd treats as nothing to show.
        adPosition = this.intent.getIntExtra("key_target_ad_position", 0)
        mAdDelegateView = findViewById(R.id.ad_full_screen)

        // Registered before loadAd, so a CLOSE posted while the ad shows is delivered; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)

        loadAd()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onAdCloseEvent(adEventBean: AdEvent) {
        if (adEventBean.adId != adPosition) {
            return
        }
        if (adEventBean.eventType != AdCore.EventType.CLOSE) {
            return
        }
        // Setting the flag first keeps a later back press from posting CLOSE again.
        closed.set(true)
        finish()
    }

    override fun onBackPressed() {
        // The default handling finishes the activity; CLOSE is then posted only if no close event
        // has already set the flag.
        super.onBackPressed()
        if (closed.compareAndSet(false, true)) {
            AdEventReporter.postEvent(adPosition, AdCore.EventType.CLOSE)
        }
    }

    private fun loadAd() {
        if (adPosition == 0) {
            // Finishing from onCreate still leads to onDestroy, which unregisters from EventBus.
            finish()
            return
        }
        val cachedAd = AdCacheManager.getCachedAd(adPosition)
        if (cachedAd == null) {
            finish()
            return
        }
        mAdDelegateView.bind(adPosition, cachedAd as AdModuleInfoBean)
        mAdDelegateView.showAd(true)
    }

    override fun finish() {
        super.finish()
    }

}
