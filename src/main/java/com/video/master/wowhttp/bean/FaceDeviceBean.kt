/*
 * Collects device details for face requests into a DeviceInfo that Gson serializes. cversion and
 * did go out as version_number and device_id, and phoneModel and netType go out as phone_model and
 * net_type. pkgname and type keep their own names as keys.
 */
package com.video.master.wowhttp.bean

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.base.http.DeviceIdUtils
import com.cs.bd.utils.NetworkUtils
import com.google.gson.annotations.SerializedName
import com.video.master.utils.SystemInfo

class FaceDeviceBean {


    @Keep
    class DeviceInfo {
        var pkgname: String? = ""
        @SerializedName("version_number")
        var cversion: Int? = 1

        @SerializedName("device_id")
        var did: String? = ""
        var type: Int? = 1

        @SerializedName("phone_model")
        var phoneModel = ""

        @SerializedName("net_type")
        var netType = ""
    }


    companion object FaceDeviceBeanFactory {
        fun createDeviceInfo(context: Context): DeviceInfo {
            return DeviceInfo().apply {
                pkgname = context.packageName
                cversion = SystemInfo.getVersionCode(context)
                did = DeviceIdUtils.getDeviceId(context)
                type = 1 //1 android
                phoneModel = Build.MODEL
                // Maps the network type code to a label: 2, 3 and 4 become 2G, 3G and 4G, and any
                // other code, such as 1, becomes UNKNOWN.
                netType = when (NetworkUtils.getNetworkType(context)) {
                    2 -> "2G"
                    3 -> "3G"
                    4 -> "4G"
                    else -> "UNKNOWN"
                }

            }
        }

    }
}
