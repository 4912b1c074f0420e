/*
 * Provides the server-configured SKU ids that PayManager sends to an extra subscription query. It
 * extends a server config fetcher for one fixed module id and turns each response item into a
 * QuerySku. PayManager reads the results through getLiveData. QuerySku is a Parcelable that holds
 * only the id.
 */
package com.video.master.subscribe

import android.os.Parcel
import android.os.Parcelable
import com.video.master.function.template.repo.BaseServerConfigFetcher
import com.video.master.utils.LogUtils2
import com.video.master.wowhttp.bean.WowHttpModuleResBean

object SkuNavigationConfig : BaseServerConfigFetcher<SkuNavigationConfig.QuerySku>() {

    override val moduleId: Int
        get() {
        return 32756
    }

    /**
     * Each response item becomes one QuerySku built from its name alone; order and duplicates are
     * kept, and an empty response gives an empty list.
     */
    override fun parseResponse(list: List<WowHttpModuleResBean<*>>): List<QuerySku> {
        val result = arrayListOf<QuerySku>()
        list.forEach {
            result.add(QuerySku(it.name))
            LogUtils2.debug("SkuNavigationConfig", "get pending query sku:${it.name}")
        }
        return result
    }

    override val itemClass: Class<QuerySku>
        get() {
        return QuerySku::class.java
    }

    /**
     * Parcelling is written by hand: writeToParcel writes only skuId and createFromParcel reads it
     * back, throwing if the parcel holds a null string.
     */
    data class QuerySku(val skuId: String) : Parcelable {
        companion object CREATOR : Parcelable.Creator<QuerySku> {
            override fun createFromParcel(parcel: Parcel): QuerySku {
                return QuerySku(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<QuerySku?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(skuId)
        }
    }
}
