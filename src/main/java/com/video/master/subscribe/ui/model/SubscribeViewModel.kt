/*
 * Holds the subscribe style config and entrance for a screen: getStyleConfig falls back to
 * SubscribeStyleManager until update stores one, and entrance starts as DEBUG_TOOLS and changes
 * only through update.
 */
package com.video.master.subscribe.ui.model

import androidx.lifecycle.ViewModel
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance

class SubscribeViewModel(): ViewModel() {

    private var styleConfig: SubscribeStyleCfgBean? = null
    var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS
        private set

    fun getStyleConfig(): SubscribeStyleCfgBean {
        return styleConfig ?: SubscribeStyleManager.getStyleConfig()
    }

    fun update(
        cfgBean: SubscribeStyleCfgBean,
        entranceType: SubscribeEntrance,
    ) {
        this.styleConfig = cfgBean
        this.entrance = entranceType
    }
}
