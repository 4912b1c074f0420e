/*
 * Adapts the ad engine's load callback to an OuterSdkAdSourceListener, wrapping loaded ads in an
 * SdkAdSourceAdInfoBean keyed by the wrapper's request id.
 */
package app.ads.request

import com.cs.bd.ad.params.OuterAdLoader
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.video.adsdk.engine.AdLoadCallback2 as AdLoadListener

class AdLoadCallback2(
    private val adRequestWrapper: AdRequestWrapper,
    val listener: OuterAdLoader.OuterSdkAdSourceListener?
) : AdLoadListener {

    init {
        adRequestWrapper.getRealRequest().descriptor.positionId
        adRequestWrapper.getBaseModuleData()
    }

    /**
     * Every failure is reported as -2, whatever errorCode the engine passed, and a null listener
     * drops the result.
     */
    override fun onAdFailed(errorCode: Int) {
        listener?.onException(-2)
    }

    override fun onAdLoaded(adEntity: Any) {
        val info = SdkAdSourceAdInfoBean()
        // A list result is added as it is, and any other object becomes a one-item list, so the
        // bean always receives a list.
        if (adEntity is MutableList<*>) {
            info.addAdViewList(adRequestWrapper.getAdRequestId(), adEntity)
        } else {
            info.addAdViewList(adRequestWrapper.getAdRequestId(), listOf(adEntity))
        }
        listener?.onFinish(info)
    }
}
