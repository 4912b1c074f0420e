/*
 * Christmas variant of the OPP subscribe page. It reuses SubscribeOppActivity's flow but supplies
 * its own layout, entrance and source id, skips the title and list step, and fills two texts from
 * SubscribeOppManager.cfgBean.
 */
package com.video.master.subscribe.opp.ui.christmas

import android.app.Activity
import android.content.Intent
import androidx.annotation.NonNull
import com.video.master.R
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.subscribe.opp.ui.SubscribeOppActivity

/**
 * OPP圣诞节订阅页面
 */
class SubscribeChristmasActivity : SubscribeOppActivity() {
    companion object {
        fun start(context: Activity, @NonNull path: String, entrance: String) {
            val intent = Intent(context, SubscribeChristmasActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("entrance", entrance)
            // Started for a result, so the calling activity's onActivityResult receives the
            // outcome under request code 200.
            context.startActivityForResult(intent, 200)
        }
    }

    override fun getEntrance(): SubscribeEntrance {
        return SubscribeEntrance.SUB_OPP_CHRISTMAS_ACTIVITY
    }

    override fun getSourceId(): String {
        return "2"
    }

    /**
     * Overridden without calling super, so the base implementation of this step does not run for
     * this page.
     */
    override fun setupTitleAndList() {
        // do nothing
    }

    override fun initContentView() {
        setContentView(R.layout.activity_subscribe_christmas_layout)
    }

    override fun bindSubscribeInfo() {
        // Both texts come straight from the config bean. The layout must contain subscribeTips and
        // cancelSubOppTv, or setting text on the null lookup throws.
        val subscribeCfg = SubscribeOppManager.cfgBean
        findViewById<SpecifiedBoldTextView>(R.id.subscribeTips).text =
            subscribeCfg.buttonFirstDesc
        findViewById<SpecifiedLightTextView>(R.id.cancelSubOppTv).text =
            subscribeCfg.subscribeDesc
    }
}
