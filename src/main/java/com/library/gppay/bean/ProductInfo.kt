/*
 * Models one product as a serializable record of price, text and purchase fields. One secondary
 * constructor fills it from a subscription id and an optional purchase; the other also copies
 * price and text from a SkuInfo. Both mark the record Purchased only when a purchase is given, and
 * both read autoRenewing from the purchase's JSON. updatePurchase later overwrites the purchase
 * fields of an existing record.
 */
package com.library.gppay.bean

import com.cs.bd.subscribe.billing.Product2
import com.cs.bd.subscribe.billing.SkuInfo

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Only productId is required; every other field defaults to empty, zero, false, Unknown type or
 * Free state.
 */
class ProductInfo internal constructor(
    var productId: String, var type: SkuType = SkuType.Unknown, var price: String = "",
    var priceAmountMicros: Long = 0L,
    var priceCode: String = "", var title: String = "",
    var description: String = "", var purchaseTime: Long = 0L,
    var purchaseState: PurchaseState = PurchaseState.Free, var purchaseToken: String = "",
    var autoRenewing: Boolean = false,
    var orderId: String = "",
    var packageName: String = "",
    var developPayLoad: String = ""
) : Serializable {
    /**
     * Subscription-only path with no SkuInfo, so price, title and description keep their empty
     * defaults. The state is Purchased exactly when a purchase is passed.
     */
    internal constructor(skuId: String, purchase: Product2? = null) : this(
        productId = skuId,
        type = SkuType.Subscribe,
        purchaseTime = purchase?.getPurchaseTime() ?: 0L,
        purchaseState = if (purchase != null) {
            PurchaseState.Purchased
        } else {
            PurchaseState.NotPurchase
        },
        purchaseToken = purchase?.purchaseToken ?: "",
        autoRenewing = try {
            // With no purchase the JSON text is empty, which JSONObject rejects with
            // JSONException, so autoRenewing falls back to false; a missing key also gives false
            // from optBoolean.
            JSONObject(purchase?.originalJson ?: "").optBoolean("autoRenewing")
        } catch (e: JSONException) {
            false
        },
        orderId = purchase?.orderId ?: "",
        packageName = purchase?.packageName ?: ""
    )

    /**
     * The type comes from SkuInfo's type string through SkuType.fromType, so "inapp" gives Once
     * and one-time products keep that type here.
     */
    internal constructor(skuId: String, skuDetails: SkuInfo, purchase: Product2? = null) : this(
        productId = skuId,
        type = SkuType.fromType(skuDetails.type),
        price = skuDetails.price,
        priceAmountMicros = skuDetails.priceAmountMicros,
        priceCode = skuDetails.priceCurrencyCode,
        title = skuDetails.title,
        description = skuDetails.description,
        purchaseTime = purchase?.getPurchaseTime() ?: 0L,
        purchaseState = if (purchase != null) {
            PurchaseState.Purchased
        } else {
            PurchaseState.NotPurchase
        },
        purchaseToken = purchase?.purchaseToken ?: "",
        autoRenewing = try {
            JSONObject(purchase?.originalJson ?: "").optBoolean("autoRenewing")
        } catch (e: JSONException) {
            false
        },
        orderId = purchase?.orderId ?: "",
        packageName = purchase?.packageName ?: ""
    )

    fun updatePurchase(purchase: Product2) {
        purchaseTime = purchase.getPurchaseTime()
        purchaseState = PurchaseState.Purchased
        // Forces the type to Subscribe, even when this record was built as Once.
        type = SkuType.Subscribe
        purchaseToken = purchase.purchaseToken ?: ""
        // Unlike in the constructors, a JSONException here is not caught, so empty or malformed
        // JSON reaches the caller.
        autoRenewing = JSONObject(purchase.originalJson ?: "").optBoolean("autoRenewing")
        orderId = purchase.orderId ?: ""
        packageName = purchase.packageName ?: ""
    }

    /**
     * Omits priceAmountMicros, priceCode, autoRenewing, orderId and developPayLoad, and ends with
     * a newline.
     */
    override fun toString(): String {
        return "ProductInfo(productId='$productId', type=$type, price='$price', title='$title', " +
                "description='$description', purchaseTime=$purchaseTime, purchaseState=$purchaseState, " +
                "purchaseToken='$purchaseToken', packageName='$packageName'" +
                ")\n"
    }
}
