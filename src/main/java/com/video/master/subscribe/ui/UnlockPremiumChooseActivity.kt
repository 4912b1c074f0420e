/*
 * Lets the user choose how to unlock premium material for the subscribe entrance named in the
 * launching intent. An empty or missing entrance finishes the screen at once. Otherwise, some
 * entrances adjust the screen or send a statistics event, and the two choices get click listeners.
 * An optional ad_or_sub extra can also press one of the choices automatically. Choosing
 * subscription opens SubscribeActivity for the same entrance and closes this screen.
 */
package com.video.master.subscribe.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.base.activity.BaseActivity
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.data.SubscribeEntrance

//解锁付费素材的弹窗
class UnlockPremiumChooseActivity : BaseActivity(), View.OnClickListener {
    private var entrance: SubscribeEntrance? = null
    private var unlockWithAd: View? = null
    private var unlockWithSubscribe: View? = null
    private var unlockChooseLayout: View? = null
    private var animContainer: View? = null
    private var loadingAnim: LottieAnimationView? = null
    private var adOrSub: String? = null

    private fun checkEntrance() {
        entrance?.ordinal
    }

    private fun openSubscribe() {
        // The watermark entrance reports "2" and any other entrance reports "1".
        val eventValue = if (entrance == SubscribeEntrance.VIDEO_WATER_MARK) "2" else "1"
        // entrance is set in onCreate before the listeners are attached, so it is non-null
        // whenever a click reaches here.
        SubscribeActivity.start(this, entrance!!)
        finish()
        StatisticsTools.uploadEventField(
            "c000_incentive_subscribe",
            eventValue,
        )
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (v == unlockWithAd) {
            checkEntrance()

        } else if (v == unlockWithSubscribe) {
            openSubscribe()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_premium_choose)
        val entranceName = intent.getStringExtra("subscribe_entrance")
        if (TextUtils.isEmpty(entranceName)) {
            finish()
            return
        }
        // valueOf throws IllegalArgumentException if the extra is not an exact SubscribeEntrance
        // name.
        entrance = SubscribeEntrance.valueOf(entranceName!!)
        adOrSub = intent.getStringExtra("ad_or_sub")
        when (entrance) {
            SubscribeEntrance.VIDEO_EDIT_THEME -> {
                // INVISIBLE hides the choice panel but keeps its space in the layout.
                findViewById<ConstraintLayout>(ResourceIds.cl_unlock_choose).visibility = View.INVISIBLE
            }

            SubscribeEntrance.VIDEO_WATER_MARK -> {
                StatisticsTools.uploadEventField(
                    "f000_incentive_unlock",
                    "2",
                )
            }

            else -> {}
        }

        unlockChooseLayout = findViewById<View>(R.id.cl_unlock_choose)
        unlockWithAd = findViewById<View>(R.id.cl_unlock_with_ad)
        unlockWithSubscribe = findViewById<View>(R.id.rl_unlock_with_subscribe)
        animContainer = findViewById<View>(R.id.rl_unlock_anim_container)
        loadingAnim = findViewById<LottieAnimationView>(R.id.unlock_anim_loading)
        unlockWithAd?.setOnClickListener(this)
        unlockWithSubscribe?.setOnClickListener(this)

        // performClick calls onClick synchronously, so launch_sub opens the subscription and
        // finishes the screen during onCreate. start() never sets this extra, so launches through
        // it skip this step.
        if (adOrSub == "launch_ad") {
            unlockWithAd?.performClick()
        } else if (adOrSub == "launch_sub") {
            unlockWithSubscribe?.performClick()
        }

        findViewById<View>(ResourceIds.view_close).setOnClickListener { finish() }
    }

    companion object {
        /**
         * Passes the entrance by its enum name, which onCreate turns back into the enum with
         * valueOf.
         */
        fun start(context: Context, entrance: SubscribeEntrance) {
            val intent = Intent(context, UnlockPremiumChooseActivity::class.java).run {
                putExtra("subscribe_entrance", entrance.name)
            }
            context.startActivity(intent)
        }
    }
}
