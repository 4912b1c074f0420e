/*
 * Wraps another AdRequest2 together with the ad source type, request id and module data; its own
 * descriptor comes from the constructor argument, not from realRequest, so the two can differ.
 */
package app.ads.request

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean

class AdRequestWrapper(
    descriptor: AdPosition2,
    private val realRequest: AdRequest2,
    private val adSourceType: Int,
    private val adRequestId: String,
    private val baseModuleDataItemBean: BaseModuleDataItemBean
) : AdRequest2(descriptor) {

    fun getAdRequestId(): String {
        return adRequestId
    }

    fun getAdSourceType(): Int {
        return adSourceType
    }

    fun getBaseModuleData(): BaseModuleDataItemBean {
        return baseModuleDataItemBean
    }

    fun getRealRequest(): AdRequest2 {
        return realRequest
    }

}
