/*
 * Base request holding a position descriptor plus result fields; state starts at 1, and only this
 * class can change it.
 */
package app.ads.request

open class AdRequest2(val descriptor: AdPosition2) {
    var state = 1
        private set
    var result: Any? = null
    var resultCode: Int = 0
    var timestamp: Long = 0L
    fun setTimeout(timeout: Long){}

}
