/*
 * Holds one record for log 59. The caller supplies five fields, and device, country, time and
 * fixed app values are filled in at construction. toPipeString joins all of them in a fixed column
 * order with '||' for upload. Each instance takes its device ids and timestamp when it is created,
 * so a bean reused later still carries its creation time.
 */
package com.video.master.statistics.bean

import com.video.master.application.WowApplication
import com.video.master.utils.CountryUtils
import com.video.master.utils.clientinfo.DeviceIds

class Statistics59Bean (
        val skuId: String,
        val operaId: String,
        val result: String,
        val position: String,
        val remark: String
        ): StatisticsBean() {
    val logId: Int = 59
    val aId: String
    val time: String
    val function: String="com.video.master"
    val country: String
    val channel: Int = 200
    val versionCode: Int=129
    val versionName: String
    /**
     * entrance is the only field that can be changed after construction; it defaults to "0".
     */
    var entrance: String = "0"
    val tab: String="0"
    val im: String="0"
    val goid: String
    val relatedAppId: String="0"
    val orderType: String="2"

    init {
        // The !! throws a NullPointerException during construction if no Android id is returned,
        // whereas a null user id for goid falls back to an empty string.
        aId = DeviceIds.getAndroidId(WowApplication.getApplication())!!
        country = CountryUtils.getCountry()
        versionName = "3.4.0"
        goid = DeviceIds.getUserId(WowApplication.getApplication())?:""
        time = nowTimeInEast8()
    }

    override fun toPipeString(): String = StringBuilder().apply {
        // The array order is the column order of the output, so moving or adding an element shifts
        // every later column; logId comes first, so the output always begins with "59||".
        arrayOf(logId, aId, time, function, skuId, operaId, result, country, channel, versionCode, versionName, entrance, tab, position, im, goid, relatedAppId, remark, orderType).forEachIndexed { index, any ->
            if (index != 0) append("||")
            append(any)
        }
    }.toString()

    override fun toString(): String {
        return "Statistics59Bean(skuId='$skuId', operaId='$operaId', result='$result', position='$position', remark='$remark', logId=$logId, aId='$aId', time='$time', function='$function', country='$country', channel=$channel, versionCode=$versionCode, versionName='$versionName', entrance='$entrance', tab='$tab', im='$im', goid='$goid', relatedAppId='$relatedAppId', orderType='$orderType', )"
    }

}
