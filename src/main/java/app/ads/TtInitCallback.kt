/*
 * Receives the TT ad SDK's init outcome; each branch builds a status text from the SDK version or
 * from the failure code and message.
 */
package app.ads

import com.bytedance.sdk.openadsdk.TTAdSdk

class TtInitCallback : TTAdSdk.InitCallback {
    override fun success() {
        val message = "init success, sdk version:" + TTAdSdk.getAdManager().getSDKVersion()
    }

    override fun fail(code: Int, msg: String?) {
        val message = "init failed:" + code + ", msg:" + msg
    }
}
