/*
 * Builds the strings and flags the home screen cards show, from string resources, install time,
 * purchase state and the AB test group. Every getter computes its value again on each read rather
 * than storing it. createCardModel gathers these getters into one HomePageData and fills the
 * new-feature card fields only while DateUtils.hasPassedDays(7) is false. createIntent opens
 * HomeFunction2Activity.
 */
package com.video.master.function.home

import android.content.Context
import android.content.Intent
import com.video.master.R
import com.video.master.abtest.ABTest
import com.video.master.application.WowApplication
import com.video.master.function.VipStatus
import com.video.master.function.home.headline.HomePageData
import com.video.master.function.home.home2.HomeFunction2Activity
import com.video.master.subscribe.PayManager
import com.video.master.utils.TimeUtils
import com.video.master.utils.log.DebugLog
import com.video.master.utils.time.DateUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 管理主页各个元素数据并提供主页的首页跳转
 */
object HomePageManager {

    @JvmStatic
    fun createIntent(context: Context?) = Intent(context, HomeFunction2Activity::class.java)

    /**
     * 安装当天对应星期的预告文案
     */
    val weekdayText: String
        get() {
            // EEEE formats the full weekday name of the install date in the default locale, and
            // that name is inserted into the resource's format string.
            val date = Date(TimeUtils.getInstallTime())
            val simpleDateFormat = SimpleDateFormat("EEEE")
            val text = WowApplication.getApplication().getString(R.string.function_advance_coming_nex)
            val weekTex = String.format(text, simpleDateFormat.format(date))
            DebugLog.debug("HomePageManager", "用户安装应用当天是周几：$weekTex")
            return weekTex
        }

    /**
     * 安装当天显示明天的预告，否则显示星期预告
     */
    val comingText: String
        get() {
            // Picks the tomorrow text while hasPassedDays(1) is false, and the install weekday
            // text after that.
            return if (!DateUtils.hasPassedDays(1)) {
                WowApplication.getApplication().getString(R.string.function_advance_coming_tomor)
            } else {
                weekdayText
            }
        }

    /**
     * 会员卡片文案
     */
    val vipText: String
        get() {
            val text = if (PayManager.isPurchased()) {
               WowApplication.getApplication().getString(R.string.home_vip_purchase)
            }else{
                WowApplication.getApplication().getString(R.string.home_vip_free_no_purchase)
            }
            return text;
        }

    /**
     * 新卡片标题
     */
    val newTitle: String
        get() = WowApplication.getApplication().getString(R.string.home_new_title)

    /**
     * 能力卡片标题
     */
    val powerTitle: String
        get() = WowApplication.getApplication().getString(R.string.home_card_power_title)

    /**
     * 视频剪辑文案
     */
    val videoEntranceText: String
        get() {
            return WowApplication.getApplication().getString(R.string.template_video_entrance)
        }


    /**
     * 换脸Tab文案
     */
    val faceSwapTabText: String
        get() {
            // 中文语言下直接显示视频换脸
            if (WowApplication.getCurrentLocale().language.startsWith("zh")) {
                return "視頻換臉"
            }
            return WowApplication.getApplication().getString(R.string.template_tab_face_swap)
        }

    /**
     * 是否为测试方案 plan_f 下的 b 组用户
     */
    val isAbTestUser: Boolean
        get() {
            // group and testPlan are read only for the debug lines; the result needs both plan_f
            // and group b.
            val group = ABTest.getInstance().user
            val isGroupB = ABTest.getInstance().isTestUser("b")
            val isPlanF = ABTest.getInstance().isTestPlan("plan_f")
            val testPlan = ABTest.getInstance().testPlan
            DebugLog.debug("HomePageManager", "AB用户类型：" + group + "  是否是测试用户：" + isGroupB)
            DebugLog.debug("HomePageManager", "当前用户的测试方案：" + testPlan + "  " + "本次的测试方案：plan_f")
            return isPlanF && ABTest.getInstance().isTestUser("b")
        }

    /**
     *  是否显示本卡片
     */
    fun shouldShowNewCard():Boolean{
        // Stays false for any user outside that test group, whatever the install age.
        var result=false
        if (isAbTestUser){

            result = !DateUtils.hasPassedDays(7)
        }
        return  result
    }

    fun createCardModel() :HomePageData{
        // Read once so the Cardnew flag and the branch below agree on the same answer.
        val withinSevenDays = !DateUtils.hasPassedDays(7)
        var result:HomePageData? =null
        var vip=vipText
        var Cardnew= withinSevenDays
        var Cardnewtitle=newTitle
        var power_title=powerTitle
        var faceSwap=faceSwapTabText
        var videoCG_String=videoEntranceText;
        var FreeVIPImg=0
        var LimitVipImg=0
        // Example: on install day the title is the tomorrow text with the tomorrow images; on day
        // three it is the weekday text with an fb or adw pair; after day seven Cardnew is false
        // and the new title, coming text and both images are null.
        if (withinSevenDays) { //7天
            //1天
            val sameAsInstall = !DateUtils.hasPassedDays(1)
            DebugLog.debug("HomePageManager", "是否用户安装当天: $sameAsInstall")
            val title_string:String
            if (sameAsInstall) {
                title_string = WowApplication.getApplication().getString(R.string.function_advance_coming_tomor)
                FreeVIPImg=R.drawable.home_new_tomorrow1
                LimitVipImg=R.drawable.home_new_tomorrow2
            } else {
                title_string = weekdayText
                // True picks the fb image pair, false the adw pair.
                if (VipStatus.hasAllowedCount()){
                    FreeVIPImg=R.drawable.home_new_week_fb1
                    LimitVipImg=R.drawable.home_new_week_fb2
                }else{
                    FreeVIPImg=R.drawable.home_new_week_adw1
                    LimitVipImg=R.drawable.home_new_week_adw2
                }
            }
            result= HomePageData(vip,Cardnew,Cardnewtitle,power_title,title_string,FreeVIPImg,LimitVipImg,videoCG_String,faceSwap)

        } else {
            // 正常显示
            result= HomePageData(vip,Cardnew,null, power_title,null,null,null,videoCG_String,faceSwap)
        }
        // Both branches assign result, so the !! does not throw.
        return result!!
    }


}
