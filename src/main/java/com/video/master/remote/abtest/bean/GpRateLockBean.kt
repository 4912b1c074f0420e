/*
 * Remote AB config item holding one switch, off by default; persistSwitch writes it straight to
 * app preferences under key_gp_rate_lock_ab_switch.
 */
package com.video.master.remote.abtest.bean

import com.video.master.abtest.config.AbTestItem
import com.video.master.application.AppCore

/**
 * GP评分锁定AB实验配置.
 */
data class GpRateLockBean(
    /**
     * 实验开关
     */
    val switchOpen: Boolean = false
) : AbTestItem() {

    /**
     * 持久化保存开关到sp.
     */
    fun persistSwitch() {
        AppCore.getInstance().getPreferences().saveBooleanNow("key_gp_rate_lock_ab_switch", switchOpen)
    }
}
