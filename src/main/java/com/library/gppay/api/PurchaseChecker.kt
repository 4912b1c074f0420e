package com.library.gppay.api

import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseState
import com.library.gppay.bean.SkuType

/**
 * Turns the cached products of a type into one purchase state.
 */
interface PurchaseChecker {
    fun checkPurchaseState(skuType: SkuType, productInfoList: List<ProductInfo>): PurchaseState
}
