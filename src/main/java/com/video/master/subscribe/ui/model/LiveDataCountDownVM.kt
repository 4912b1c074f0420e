/*
 * Runs a five-minute countdown whose start time is kept in preferences, so a new instance resumes
 * from the stored start instead of restarting. init reads the stored start, where 0 means none: it
 * then saves the current time and counts the full 300000 ms, otherwise it subtracts the elapsed
 * time and marks finished once 300000 ms have passed. While time remains, an inner CountDownTimer
 * pushes millisUntilFinished into remainingTime each second. On finish it sets remainingTime to 0
 * and finished to true and saves a finished flag, and observers follow both LiveData fields.
 */
package com.video.master.subscribe.ui.model

import android.os.CountDownTimer
import com.video.master.utils.log.DebugLog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.video.master.application.AppCore
import com.video.master.utils.LogUtils2

/**
 * @Desc: LiveData 计时器，通过 remainingTime / finished 监听时间变化
 *
 */
class LiveDataCountDownVM : ViewModel() {
    /**
     * 剩余时间
     */
    val remainingTime = MutableLiveData<Long>()

    /**
     * 时间是否已结束
     */
    val finished = MutableLiveData<Boolean>()

    /**
     * 全局配置类
     */
    private val preferences = AppCore.getInstance().preferences
    /**
     * 总时间
     */
    private val countDownMillis: Long  = 300000 //5分钟 = 5*60 * 1000

    init {
        //开始时间
        val startTime = preferences.getLong(
            "subscribe_business_thanks_giving_count_start",
            0
        )
        //是否已开始计时
        val isStarted = startTime != 0L
        // Full duration; it stays 300000 when no start was stored, otherwise it is replaced below
        // by what is left.
        var countTime = countDownMillis //5分钟 = 5*60 * 1000
        //默认未结束
        finished.value = false
        if (!isStarted) {
            //直接第一次开始
            preferences.saveLongNow(
                "subscribe_business_thanks_giving_count_start",
                System.currentTimeMillis()
            )
            //没有结束
            finished.value = false
        } else {
            //开始时间，到现在
            val countTime_ = System.currentTimeMillis() - startTime
            //countDownMillis = 5分钟
            finished.value = if (countTime_ < countDownMillis) {
                //可用：不结束
                false
            } else {
                //展示时间：0
                remainingTime.value = 0
                //已结束
                true
            }
            // Example: a start stored 120000 ms ago gives 300000 - 120000 = 180000 ms left; the
            // min caps the result at 300000 if the clock reads earlier than the stored start.
            if (finished.value!!) {
                //剩余时间：0
                countTime = 0
            } else {
                //剩余时间
                countTime = Math.min(countDownMillis - countTime_,countDownMillis)
            }
        }
        if (!finished.value!!){
            //开始计时：从开始到预约结束
            val mCountDownTimer = CountDown(countTime)
            mCountDownTimer?.start()
            //设置起始时间
            remainingTime.value = countTime
            DebugLog.info("LiveDataCountDownVM", "init countDownTimer")
        }
    }

    inner class CountDown(countTime:Long):CountDownTimer(countTime,1000){

        override fun onFinish() {
            preferences.saveBooleanNow(
                "subscribe_business_thanks_giving_count_finished",
                true
            )
            remainingTime.value = 0
            finished.value = true
        }
        override fun onTick(millisUntilFinished: Long) {
            remainingTime.value = millisUntilFinished
        }
    }

}
