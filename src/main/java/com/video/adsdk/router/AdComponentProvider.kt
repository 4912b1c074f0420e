/*
 * Lets the host supply the module event listener and the business info together.
 */
package com.video.adsdk.router

/**
 * 业务端需要提供的模块回调与业务参数。
 */
interface AdComponentProvider {

    fun getModuleListener(): AdModuleListener

    fun getBusinessInfo(): BusinessInfo
}
