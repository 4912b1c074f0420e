/*
 * Sets up the account SDK in guest mode from the init block, which Kotlin runs once, on the
 * object's first access.
 */
package com.video.master.subscribe

import app.account.AccountSdkInit
import com.library.account.bean.AccountParams
import com.video.master.application.WowApplication

/**
 * 订阅模块初始化器
 */
object SubscribeInitializer {
    init {
        val accountParams = AccountParams()
        AccountSdkInit.init(WowApplication.getApplication(), accountParams, false, false)
        AccountSdkInit.setGuestMode()
    }
    /**
     * Calling this empty method is enough to trigger the init block.
     */
    fun ensureInitialized(){
    }
}
