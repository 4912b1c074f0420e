/*
 * Connects the subscription lead-guide float library to the app by handing GPayGuideManager a
 * GuideConfig at startup. The config answers the library from app state. The style config decides
 * whether the guide is on and how long it waits. Preferences and the buy channel say whether the
 * user is new or came through a buy channel. Only a SubscribeActivity opened from the LAUNCHER
 * entrance counts as a host screen.
 */
package com.video.master.application

import android.app.Activity
import android.content.res.Resources
import com.go.subfloat.GPayGuideManager
import com.go.subfloat.GuideConfig
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.camera.CameraPrefs
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.SubscribeActivity

object SubscribeGuideInit {

    fun init(application: WowApplication) {
        GPayGuideManager.getInstance().initialize(application, SubFloatCallbacks())
    }

    internal class SubFloatCallbacks : GuideConfig {

        /**
         * Each index is uploaded as the field of an f000_sublead_show event.
         */
        override fun setGuideIndex(index: Int) {
            StatisticsTools.uploadEventField(
                "f000_sublead_show",
                index.toString()
            )
        }

        override fun getResources(): Resources {
            return AppCore.getInstance().languageManager.resources
        }

        override fun isAbOpen(): Boolean {
            val styleConfig = SubscribeStyleManager.getStyleConfig()
            // The guide is enabled only when subLeadSwitch is exactly "1". Any other value,
            // including empty, disables it.
            return styleConfig.subLeadSwitch == "1"
        }

        override fun isNewUser(): Boolean {
            return CameraPrefs.isNewUser()
        }

        override fun isBuyUser(): Boolean {
            val buyChannelInfo = BuyChannelInfo.getInstance()
            return buyChannelInfo.isBuyUser
        }

        override fun shouldShowOn(activity: Activity): Boolean {
            if (activity is SubscribeActivity) {
                val intent = activity.intent
                return if (intent != null) {
                    // The entrance is read from the "entrance" extra; any entrance other than
                    // LAUNCHER returns false.
                    val entrance = intent.getSerializableExtra("entrance") as SubscribeEntrance
                    entrance == SubscribeEntrance.LAUNCHER
                } else {
                    false
                }
            }
            return false
        }

        override fun getDelaySeconds(): Float {
            val styleConfig = SubscribeStyleManager.getStyleConfig()
            val delaySeconds = styleConfig.subLeadTime
            // A subLeadTime of 0 falls back to 3.5 seconds; any other value, such as 5, is
            // returned as 5.0f.
            return if (delaySeconds == 0) {
                3.5f
            } else {
                delaySeconds.toFloat()
            }
        }

        override fun getTargetActivityName(): String {
            // Returned as a fully qualified class name string, so renaming that class is not
            // caught at compile time.
            return "com.video.master.subscribe.ui.home.SubscribeBusinessActivity"
        }
    }
}
