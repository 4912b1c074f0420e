/*
 * Holds one A/B-tested subscription-screen configuration: the remote fields (plan, comma-separated
 * goods IDs, '@'/','-delimited texts) plus text derived from them. buildChargingDesc and
 * buildGoodsDescriptions read cached SKU details for the first and third goods IDs, format prices
 * into resource templates chosen by plan and billing period, and write the results back into
 * chargingDesc and goodsDescriptions. The title, subtitle and charging getters split those strings
 * apart again and yield "" for any missing piece. logLockUp pins the goods IDs so later builds
 * reuse them. applyToRemoteConfig persists the fields to prefs, while copyFrom and the Parcelable
 * members copy or transport them.
 */
package com.video.master.remote.abtest.bean

import android.os.Parcel
import android.os.Parcelable
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.WowApplication
import com.video.master.abtest.config.AbTestItem
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.SkuDetailsCacheManager
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.utils.PriceUtils
import com.video.master.utils.StringUtils2
import com.video.master.utils.LogUtils2
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Only the remote fields are persisted by applyToRemoteConfig. isValid and isDebug stay in memory
 * and travel only through copyFrom and the parcel.
 */
class SubscribeStyleCfgBean(
    // 开关
    var enable: Boolean = false,
    // 安装N天后才有弹窗
    var ejectAfterInstall: Int = 0,
    // 周期计划
    var plan: Int = 0,
    // 商品ID，用逗号分隔
    var goodsIds: String = "",
    // 描述, 用逗号分隔, 标题和副标题用@分隔
    var goodsDescriptions: String = "",
    //收费说明，标题和副标题用@分隔
    var chargingDesc: String = "",
    //退出弹窗弹出前描述
    var exitDialogDesc: String = "",
    //变小描述
    var exitDialogDescLittle: String = "",
    //试用开通超级权益描述
    var deputyTitleDesc: String = "",
    //关闭按钮出现时机（秒）
    var closeButtonTime: Long = 0,
    //弹窗标题副标题
    var titleDesc: String = "",
    //蒙版不透明度
    var subCloseOpacity: Int = 0,
    //二级弹窗蒙板透明度
    var subStayCloseOpacity: Int = 0,
    //是否开启缓冲弹窗功能开关 0-关 1-开
    var subLeadSwitch: String? = null,
    //显示缓冲弹窗时间 （秒）
    var subLeadTime: Int = 0,
    var advanceSwitch: String? = null,
    var advanceProduct: String? = null,
    // 是否有效, 此值不解析而来
    var isValid: Boolean = false,
    var isDebug : Boolean  = false ,
    //投放优先级
    var startupPriority : String = "1",
) : AbTestItem(), Parcelable {

    /**
     * Converts micros to units by dividing by one million, so 4990000 micros becomes 4.99. The
     * currency code is joined to the formatted amount with no separator.
     */
    fun getGoodsPrice(goodsId: String): String {
        val skuDetails = SkuDetailsCacheManager.getSkuDetails(goodsId)
        val price = skuDetails.priceAmountMicros / 1000000f
        return skuDetails.priceCurrencyCode + "" + PriceUtils.formatPrice(price)
    }


    /**
     * Lazy, so the ID is split out of goodsIds on first read and kept. Changes to goodsIds after
     * that are not reflected in these three properties.
     */
    val goods1Id: String by lazy {
        getGoodsIdAt(0)
    }
    val goods2Id: String by lazy {
        getGoodsIdAt(1)
    }
    val goods3Id: String by lazy {
        getGoodsIdAt(2)
    }
    /**
     * Requires all three conditions. A null advanceSwitch, any value other than "1", or a plan
     * outside 27 to 30 inclusive gives false.
     */
    fun shouldShowOnLauncher(entrance: SubscribeEntrance): Boolean {
        return entrance == SubscribeEntrance.LAUNCHER
                && advanceSwitch == "1"
                && plan in 27..30
    }

    /**
     * Any "M" in the ISO period counts, so P1M, P3M and P6M are all treated as monthly.
     */
    fun isMonthly(goodsId: String): Boolean {
        val skuDetails = SkuDetailsCacheManager.getSkuDetails(goodsId)
        val period = skuDetails.subPeriod
        return period.contains("M")
    }

    /**
     * Maps plan 0 to 1, plan 1 to 4 and plan 2 to 2. Every other plan maps to 0.
     */
    val planCategory: Int
        get() = when (plan) {
            0 -> 1
            1 -> 4
            2 -> 2
            else -> 0
        }
    /**
     * Only plan 15 overrides exitDialogDesc from resources. Every other plan keeps its current
     * value.
     */
    fun updateExitDialogDesc() {
        if (plan == 15) {
            exitDialogDesc = StringUtils2.getStringById(R.string.subscribe_button_2_plan15)
        }
    }
    /**
     * Index 1 of chargingDesc is the literal "null" written by buildChargingDesc, so only parts 0
     * and 2 are exposed.
     */
    val chargingPart0: String
        get() = chargingPart(0)
    /**
     * For "A,null,T@S", goods1Title is "A" and goods1Subtitle is "" because the piece is missing.
     * goods2Title is the text "null", goods3Title is "T" and goods3Subtitle is "S".
     */
    val goods1Title: String
        get() = goodsDescPart(0, 0)
    val goods1Subtitle: String
        get() = goodsDescPart(0, 1)
    val goods2Title: String
        get() = goodsDescPart(1, 0)
    val goods2Subtitle: String
        get() = goodsDescPart(1, 1)
    val chargingPart2: String
        get() = chargingPart(2)
    val goods3Title: String
        get() = goodsDescPart(2, 0)
    val goods3Subtitle: String
        get() = goodsDescPart(2, 1)

    /**
     * Only logLockUp sets this flag, and nothing here clears it. A parcelled copy starts unlocked.
     */
    private val locked = AtomicBoolean(false)
    /**
     * Reading the three lazy IDs for the log also fixes their values before the flag is set. The
     * builders then keep using those exact IDs.
     */
    fun logLockUp() {
        LogUtils2.debug("PayManager", "-----lock up start----")
        LogUtils2.debug("PayManager", "goods1Id:" + goods1Id)
        LogUtils2.debug("PayManager", "goods2Id:" + goods2Id)
        LogUtils2.debug("PayManager", "goods3Id:" + goods3Id)
        locked.set(true) // 锁住
    }

    /**
     * Must be called after the fields hold their final values, since each one is written to prefs
     * under its remote key. isValid, isDebug and cfgId are not saved. The return value is whatever
     * SubscribeStyleManager.refreshConfig produces, not necessarily this instance.
     */
    fun applyToRemoteConfig(): SubscribeStyleCfgBean {
        val prefs = AppCore.getInstance().prefs
        prefs.saveBooleanNow("open_subscribe", enable)
        prefs.saveIntNow("install_n_eject", ejectAfterInstall)
        prefs.saveIntNow("subscribe_plan", plan)
        prefs.saveStringNow("goods_id_list", goodsIds)
        prefs.saveStringNow("goods_is_button_list", goodsDescriptions)
        prefs.saveStringNow("pay_desc", chargingDesc)
        prefs.saveStringNow("sec_button_big_word", exitDialogDesc)
        prefs.saveStringNow("sec_button_smaller_word", exitDialogDescLittle)
        prefs.saveStringNow("deputy_title_desc", deputyTitleDesc)
        prefs.saveLongNow("close_button_time", closeButtonTime)
        prefs.saveStringNow("title_desc", titleDesc)
        prefs.saveIntNow("sub_close_opacity", subCloseOpacity)
        prefs.saveIntNow("sub_stayclose_opacity", subStayCloseOpacity)
        prefs.saveStringNow("sub_lead_switch", subLeadSwitch)
        prefs.saveIntNow("sub_lead_time", subLeadTime)
        prefs.saveStringNow("sub_chaoqian", advanceSwitch)
        prefs.saveStringNow("sub_chaoqian_goods_id", advanceProduct)
        prefs.saveStringNow("startup_priority" , startupPriority);
        return SubscribeStyleManager.refreshConfig()
    }

    /**
     * Returns this for chaining. isDebug, cfgId, the lock flag and any goods IDs already read by
     * the lazy properties are left as they were.
     */
    fun copyFrom(from: SubscribeStyleCfgBean): SubscribeStyleCfgBean {
        this.isValid = from.isValid
        this.enable = from.enable
        this.ejectAfterInstall = from.ejectAfterInstall
        this.plan = from.plan
        this.goodsIds = from.goodsIds
        this.goodsDescriptions = from.goodsDescriptions
        this.chargingDesc = from.chargingDesc
        this.exitDialogDesc = from.exitDialogDesc
        this.exitDialogDescLittle = from.exitDialogDescLittle
        this.deputyTitleDesc = from.deputyTitleDesc
        this.closeButtonTime = from.closeButtonTime
        this.titleDesc = from.titleDesc
        this.subCloseOpacity = from.subCloseOpacity
        this.subStayCloseOpacity = from.subStayCloseOpacity
        this.subLeadSwitch = from.subLeadSwitch
        this.subLeadTime = from.subLeadTime
        this.advanceSwitch = from.advanceSwitch
        this.advanceProduct = from.advanceProduct
        this.startupPriority = from.startupPriority;
        return this
    }
    /**
     * Maps an ISO 8601 period to a day count, for example P1Y to 365. Any unlisted period, such as
     * "P2W", falls back to 30.
     */
    private fun periodToDays(period: String): Int {
        return when (period) {
            "P1Y" -> 365
            "P1M" -> 30
            "P1W" -> 7
            "P3M" -> 91
            "P6M" -> 182
            else -> 30
        }
    }

    /**
     * 生成收费说明：商品1说明@null@商品3说明
     */
    fun buildChargingDesc() {
        // These locals shadow the lazy properties. While unlocked, each call re-splits goodsIds,
        // so edits made since the last build take effect.
        val goods1Id = if (locked.get()) goods1Id else getGoodsIdAt(0)
        val goods3Id = if (locked.get()) goods3Id else getGoodsIdAt(2)

        val part0: String

        // goods1
        val goods1Price: String
        val goods1EqualPrice: String
        val skuDetails = SkuDetailsCacheManager.getSkuDetails(goods1Id)
        // SKU prices arrive in micros, so dividing by one million gives units.
        val price = skuDetails.priceAmountMicros / 1000000f
        val period = skuDetails.subPeriod
        // Gives a per-day price. A P1Y price of 36.5 becomes 36.5 / 365 = 0.1.
        val equalPrice = price / periodToDays(period)

        goods1EqualPrice = PriceUtils.formatPrice(equalPrice)
        goods1Price = PriceUtils.formatPrice(price)
        val period1 = skuDetails.subPeriod

        //根据订阅周期判断当前年月周
        val isWeek = period1.contains("W")
        // Plan 17 always uses its own template. Otherwise a "W" in the period selects the weekly
        // wording and anything else the monthly wording.
        val goods1DescRes =  if (plan == 17) {
            R.string.subscribe_description_1_monthly_17
        } else {
            if (period1.contains("W")) {
                R.string.subscribe_description_1_weekly
            } else {
                R.string.subscribe_description_1_monthly
            }
        }


        // Plans 24 and 25 use fixed texts without prices. Other plans fill the template with "CODE
        // price" and "CODE per-day price", the per-day value coming from periodToDays.
        when (plan) {
            24 -> {
                part0 = if (isWeek) {
                    WowApplication.getApplication().getString(R.string.subscribe_description_24_weekly)
                } else {
                    WowApplication.getApplication().getString(R.string.subscribe_description_24_monthly)
                }
            }
            25 -> {
                part0 = WowApplication.getApplication().getString(R.string.subscribe_description_25_monthly)
            }
            else -> {
                part0 = String.format(WowApplication.getApplication().getString(goods1DescRes, skuDetails.priceCurrencyCode + " " + goods1Price, skuDetails.priceCurrencyCode + " " + goods1EqualPrice), Locale.US)
            }
        }

        // goods3
        val part2: String
        val goods3Price: String
        val goods3EqualPrice: String
        // Derives the third goods' amounts the same way as the first goods.
        val skuDetails3 = SkuDetailsCacheManager.getSkuDetails(goods3Id)
        val price3 = skuDetails3.priceAmountMicros / 1000000f
        val period3 = skuDetails3.subPeriod
        val equalPrice3 = price3 / periodToDays(period3)
        goods3EqualPrice = PriceUtils.formatPrice(equalPrice3)
        goods3Price = PriceUtils.formatPrice(price3)
        val period2 = skuDetails3.subPeriod
        val isYear = period2.contains("Y")
        // These four plans bypass periodToDays. For plan 17, a yearly price of 120 yields a
        // per-month 10 and a per-day 120 / 365, while other periods yield the full price and price
        // / 30. Plans 12, 18 and 21 show only price / 12.
        part2 =  if ( plan == 12 || plan == 18 ||  plan == 21 || plan == 17) {
            if (plan==17){
                if (isYear){
                    String.format(WowApplication.getApplication().getString(R.string.subscribe_description_2_normal_month), skuDetails3.priceCurrencyCode + " " + PriceUtils.formatPrice(price3/12),skuDetails3.priceCurrencyCode + " " + PriceUtils.formatPrice(price3/365),Locale.US)
                }else{
                    String.format(WowApplication.getApplication().getString(R.string.subscribe_description_2_normal_month), skuDetails3.priceCurrencyCode + " " + PriceUtils.formatPrice(price3),skuDetails3.priceCurrencyCode + " " + PriceUtils.formatPrice(price3/30),Locale.US)
                }
            }else{
                String.format(WowApplication.getApplication().getString(R.string.subscribe_description_2_illegal_year), skuDetails3.priceCurrencyCode + " " + PriceUtils.formatPrice(price3/12),
                    Locale.US)
            }

        } else {
            // Picks the template from the plan and whether the period contains "Y". Plans without
            // a case of their own use the normal year or month wording.
            val goods3DescRes = when (plan) {
                15 -> {
                    if (isYear) {
                        R.string.subscribe_description_2_plan15_year
                    } else {
                        R.string.subscribe_description_2_plan15_month
                    }
                }
                24 -> {
                    // In plan 24, a monthly product that also appears in
                    // PayManager.getHighlightSkuIds gets the trial wording instead of the plain
                    // monthly one.
                    val isMonth: Boolean = skuDetails3.subPeriod.contains("M")
                    if (isYear) {
                        R.string.subscribe_description_24_yearly
                    } else if (isMonth && PayManager.getHighlightSkuIds().contains(goods3Id)) {
                        R.string.subscribe_description_24_monthly_trial
                    } else {
                        R.string.subscribe_description_24_monthly
                    }
                }
                25 -> {
                    if (isYear) {
                        R.string.subscribe_description_25_yearly
                    } else {
                        R.string.subscribe_description_25_monthly
                    }
                }
                else ->
                    if (isYear) {
                        R.string.subscribe_description_2_normal_year
                    } else {
                        R.string.subscribe_description_2_normal_month
                    }
            }
            // Fills the chosen template with the full price and the per-day price from
            // periodToDays.
            String.format(WowApplication.getApplication().getString(goods3DescRes), skuDetails3.priceCurrencyCode + " " + goods3Price, skuDetails3.priceCurrencyCode + " " + goods3EqualPrice)
        }



        // Index 1 is the fixed placeholder, so chargingPart0 and chargingPart2 read parts 0 and 2.
        chargingDesc = "$part0@null@$part2"
    }

    /**
     * 生成商品描述：商品1描述,null,第二按钮标题@第二按钮副标题
     */
    fun buildGoodsDescriptions() {
        // Same ID choice as buildChargingDesc: pinned IDs when locked, otherwise freshly split
        // from goodsIds.
        val goods1Id = if (locked.get()) goods1Id else getGoodsIdAt(0)
        val goods3Id = if (locked.get()) goods3Id else getGoodsIdAt(2)

        //根据订阅周期确定文案和月数
        var scale = 1

        // goods1
        var goods1Description = ""
        val skuDetails1 = SkuDetailsCacheManager.getSkuDetails(goods1Id)
        val period1 = skuDetails1.subPeriod
        // Defaults to the weekly text with scale 1 when the period matches none of the cases
        // below.
        var res = R.string.subscribe_button_1_1week
        when (period1) {
            "P1Y" -> {
                res = R.string.subscribe_buttons_1_year
                scale = 1
            }
            "P1M" -> {
                res = R.string.subscribe_button_1_1months
                scale = 1
            }
            "P1W" -> {
                res = R.string.subscribe_button_1_1week
                scale = 1
            }
            "P3M" -> {
                res = R.string.subscribe_button_1_3months
                scale = 3
            }
            "P6M" -> {
                res = R.string.subscribe_button_1_6months
                scale = 6
            }
        }
        val template = StringUtils2.getStringById(res)

        // Divides by the month count, so a P3M price of 29.97 is shown as 9.99 per month. The
        // template receives this single price argument.
        val price = (skuDetails1.priceCurrencyCode + " " + PriceUtils.formatPrice(skuDetails1.priceAmountMicros.toFloat() / (scale * 1000000F)))

        goods1Description = String.format(template, price)

        // goods2
        var goods2Description: String = ""
        // For these plans the second button describes the third goods. scale still holds the month
        // count taken from goods1's period, so goods3's price is divided by it as well.
        when (plan) {
            15,25,24 -> {
                val skuDetails2 = SkuDetailsCacheManager.getSkuDetails(goods3Id)
                var desc15 = when {
                    skuDetails2.subPeriod.contains("Y") -> StringUtils2.getStringById(R.string.subscribe_button_2_desc_plan15_year)
                    else -> StringUtils2.getStringById(R.string.subscribe_button_2_desc_plan15_month)
                }
                // Turns both ASCII and full-width parentheses in the resource text into
                // bold-underline HTML tags around the enclosed words.
                desc15 = desc15.replace("(", "<b><u>").replace("（", "<b><u>").replace(")", "</u></b>").replace("）", "</u></b>")
                val price2 = (skuDetails2.priceCurrencyCode + " " + PriceUtils.formatPrice(skuDetails2.priceAmountMicros / (1000000F * scale)))
                // Formats with the default locale first and retries with Locale.US if that throws.
                // If both attempts fail, the subtitle is left empty.
                try {
                    goods2Description = String.format(desc15, "<b>$price2</b>")
                } catch (e: Exception) {
                    try {
                        goods2Description = String.format(Locale.US, desc15, "<b>$price2</b>")
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                        goods2Description = ""
                    }
                }
                // Produces "goods1 text,null,title@subtitle", so goods3Title and goods3Subtitle
                // read index 2.
                goodsDescriptions = (goods1Description + ","
                        + "null" + ","
                        + StringUtils2.getStringById(R.string.subscribe_button_2_plan15)
                        + "@"
                        + goods2Description)
            }
            else -> {
                // Other plans use fixed title and subtitle resources with no price.
                goodsDescriptions = (goods1Description + ","
                        + "null" + ","
                        + StringUtils2.getStringById(R.string.subscribe_button_2_title)
                        + "@"
                        + StringUtils2.getStringById(R.string.subscribe_button_2_deputy_title))
            }
        }
    }

    /**
     * An index past the last '@' part throws and is turned into "".
     */
    private fun chargingPart(part: Int): String {
        return try {
            chargingDesc.split("@").toTypedArray()[part]
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Splits on ',' to pick the goods, then on '@' to pick title (0) or subtitle (1). Any missing
     * level yields "".
     */
    private fun goodsDescPart(goodsIndex: Int, textIndex: Int): String {
        try {
            return goodsDescriptions
                .split(",").toTypedArray()[goodsIndex]
                .split("@").toTypedArray()[textIndex]
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * With goodsIds "a,b", index 2 throws and returns "". An empty goodsIds gives "" for index 0,
     * because split returns one empty piece.
     */
    private fun getGoodsIdAt(i: Int): String {
        return try {
            goodsIds.split(",").toTypedArray()[i]
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Covers the data fields. cfgId, the lock flag and the derived goods IDs are left out.
     */
    override fun toString(): String {
        return "SubscribeStyleCfgBean(" +
                "enable=$enable" +
                ", ejectAfterInstall=$ejectAfterInstall" +
                ", plan=$plan" +
                ", goodsIds='$goodsIds'" +
                ", goodsDescriptions='$goodsDescriptions'" +
                ", chargingDesc='$chargingDesc'" +
                ", exitDialogDesc='$exitDialogDesc'" +
                ", exitDialogDescLittle='$exitDialogDescLittle'" +
                ", deputyTitleDesc='$deputyTitleDesc'" +
                ", closeButtonTime=$closeButtonTime" +
                ", titleDesc='$titleDesc'" +
                ", subCloseOpacity=$subCloseOpacity" +
                ", subStayCloseOpacity=$subStayCloseOpacity" +
                ", subLeadSwitch=$subLeadSwitch" +
                ", subLeadTime=$subLeadTime" +
                ", isValid=$isValid" +
                ", isDebug=$isDebug" +
                ", advanceSwitch:$advanceSwitch" +
                ", advanceProduct:$advanceProduct" +
                ", startupPriority:$startupPriority" +
                ")"
    }

    /**
     * Android finds this Parcelable.Creator through the companion named CREATOR to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SubscribeStyleCfgBean> {
        override fun createFromParcel(parcel: Parcel): SubscribeStyleCfgBean {
            return SubscribeStyleCfgBean(parcel)
        }

        override fun newArray(size: Int): Array<SubscribeStyleCfgBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * No file descriptors are written, so no content flags apply.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. Booleans go out
     * as single bytes, and cfgId comes last.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte((if (this.enable) 1 else 0).toByte())
        parcel.writeInt(this.ejectAfterInstall)
        parcel.writeInt(this.plan)
        parcel.writeString(this.goodsIds)
        parcel.writeString(this.goodsDescriptions)
        parcel.writeString(this.chargingDesc)
        parcel.writeString(this.exitDialogDesc)
        parcel.writeString(this.exitDialogDescLittle)
        parcel.writeString(this.deputyTitleDesc)
        parcel.writeLong(this.closeButtonTime)
        parcel.writeString(this.titleDesc)
        parcel.writeInt(this.subCloseOpacity)
        parcel.writeInt(this.subStayCloseOpacity)
        parcel.writeString(this.subLeadSwitch)
        parcel.writeInt(this.subLeadTime)
        parcel.writeString(this.advanceSwitch)
        parcel.writeString(this.advanceProduct)
        parcel.writeByte((if (this.isValid) 1 else 0).toByte())
        parcel.writeByte((if (this.isDebug) 1 else 0).toByte())
        parcel.writeString(this.startupPriority)
        parcel.writeInt(this.cfgId)
    }

    /**
     * Reads fields in write order. Null strings become "" for non-null fields, startupPriority
     * falls back to "1", and the nullable switch and product fields may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte().toInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte().toInt() != 0,
        parcel.readByte().toInt() != 0,
        parcel.readString()?:"1",
    ) {
        // cfgId is not a constructor parameter, so it is read after the primary constructor has
        // consumed every preceding value.
        this.cfgId = parcel.readInt()
    }
}
