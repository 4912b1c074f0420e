/*
 * Holds purchase configuration: app name, public key, access token, and the subscription and
 * one-time SKU id lists. From the two lists it derives a map from each SKU id to its SkuType, and
 * toString prints that map along with the key and token.
 */
package com.library.gppay.bean

class GpPurchaseParams(
        private val appName: String,
        internal val publicKey: String,
        internal var accessToken: String,
        internal val paySubscribeSkuList: Array<String>,
        private val payOnceSkuList: Array<String>

) {

    /**
     * With these defaults (app name "payLib", empty key and token, no SKUs), skuTypeMap comes out
     * empty.
     */
    constructor() : this("payLib", "", "",
            arrayOf(),
            arrayOf())
    private val skuTypes = linkedMapOf<String, SkuType>()

    // Rebuilt on every access; subscription entries override one-time entries with the same id
    internal val skuTypeMap: Map<String, SkuType>
        get() {
            // Clearing first drops ids left over from an earlier call. Every access returns this
            // same map instance, so a later access changes any map a caller still holds.
            skuTypes.clear()
            payOnceSkuList.forEach { skuTypes[it] = SkuType.Once }
            paySubscribeSkuList.forEach { skuTypes[it] = SkuType.Subscribe }
            return skuTypes
        }

    override fun toString(): String {
        return "GpPurchaseParams(appName='$appName', publicKey='$publicKey', accessToken='$accessToken', skuList=${skuTypeMap})"
    }
}
