/*
 * Gathers device details from the Android context and turns them into an encoded string.
 * createDeviceInfo reads each value into a DeviceInfo. encodeDeviceInfo passes that result to
 * attachInfo on a new DeviceBean, serializes the DeviceBean to JSON and base64-encodes the text
 * with SignatureUtils.
 */
package com.video.master.wowhttp.bean

import android.content.Context
import androidx.annotation.Keep
import com.base.http.DeviceIdUtils
import com.video.master.application.WowApplication
import com.video.master.utils.CountryUtils
import com.video.master.utils.SystemInfo
import com.video.master.utils.orDefaultString
import com.video.master.utils.toJson
import com.video.master.wowhttp.signature.SignatureUtils

class DeviceBean {


    fun attachInfo(info: DeviceInfo) {

    }


    @Keep
    class DeviceInfo {
        var pkgname: String? = ""
        var cversion: Int? = 1
        var country: String? = ""
        var zone_id: String? = ""
        var lang: String? = ""
        var did: String? = ""
        var platform: Int? = 1
    }

    companion object DeviceBeanFactory {

        /**
         * The result is the base64 text of the DeviceBean's JSON, not of the DeviceInfo itself.
         */
        fun encodeDeviceInfo(context: Context): String {
            return DeviceBean().apply {
                attachInfo(createDeviceInfo(context))
            }.let {
                SignatureUtils.base64(it.toJson())
            }
        }

        fun createDeviceInfo(context: Context): DeviceInfo {
            return DeviceInfo().apply {
                pkgname = context.packageName
                cversion = SystemInfo.getVersionCode(context)
                // Falls back to US through orDefaultString; lang below falls back to en in the
                // same way.
                country = CountryUtils.getCountry().orDefaultString("US")
                // The GMT offset from SystemInfo is stored as text.
                zone_id = SystemInfo.getGmtOffset().toString()
                lang = WowApplication.getCurrentLocale().language.orDefaultString("en")
                did = DeviceIdUtils.getDeviceId(context)
                // Set explicitly, even though it equals the field's default of 1.
                platform = 1
            }
        }
    }
}
