/*
 * Maps billing SKU type strings to enum values. fromType matches exactly, so any other string,
 * including "SUBS" in another case, yields Unknown.
 */
package com.library.gppay.bean

import androidx.annotation.Keep

@Keep
enum class SkuType(val type: String = "Unknown") {
    Once("inapp"),
    Subscribe("subs"),
    Unknown();

    companion object {
        fun fromType(type: String): SkuType =
            when (type) {
                "subs" -> Subscribe
                "inapp" -> Once
                else -> Unknown
            }
    }
}
