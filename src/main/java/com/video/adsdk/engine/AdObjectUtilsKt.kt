/*
 * Returns the first view wrapper's ad object from the module's SDK source info, or null when there
 * is none.
 */
package com.video.adsdk.engine

import com.cs.bd.ad.bean.AdModuleInfoBean

fun AdModuleInfoBean.firstAdObject(): Any? {
    val sdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean
    val viewList = sdkAdSourceAdInfoBean.adViewList
    val adViewWrapper = viewList.firstOrNull()
    return adViewWrapper?.adObject
}
