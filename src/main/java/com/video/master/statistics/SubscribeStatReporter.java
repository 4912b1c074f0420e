/*
 * Reports whether the buy-channel lookup and the A/B remote values succeeded and how long they
 * took, sending each success report at most once per boolean flag stored through SpUtils.
 * reportAll runs the buy-channel, A/B and combined checks in that order, and reportSubAbFullTime
 * is called separately. Each method sets its flag before sending a success report, so a later call
 * only logs. Failure branches leave the flag unset and run again on the next call.
 */
package com.video.master.statistics;

import android.content.Context;

import com.video.master.abtest2.AbTestService2;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.buychannel.BuyChannelIntegrator;
import com.video.master.subscribe.SubscribeReporter;
import com.video.master.utils.SpUtils;
import com.video.master.utils.log.DebugLog;

public class SubscribeStatReporter {

    private static final String TAG = "BusinessStat";
    private static final String FIELD_SUC_SUCCESS = "c000_sub_suc_success";
    private static final String FIELD_SUC_SUCCESS_AB = "a000_sub_ab_success";
    public static final String FIELD_SUC_SUCCESS_ABSUC = "a000_sub_absuc_success";
    public static final String FIELD_SUC_SUCCESS_ABSUC_FULL_TIME = "a000_sub_absuc_success_FULL_TIME";


    public static void reportAll(Context context) {
        reportSubSuccess();
        reportSubAb(context);
        reportSubAbSuccess(context);
    }

    /**
     * 上报 - 拉取购买量结果
     */
    public static void reportSubSuccess() {
        // 拿到购买量了吗？
        boolean isVip = BuyChannelInfo.getInstance().isVipChannel();
        // hasReport
        boolean hasHadReport = SpUtils.getBoolean(FIELD_SUC_SUCCESS, false);
        // A failure report is sent on every call until the channel turns vip, because only the
        // success branch stores the flag. The success report sends elapsed milliseconds divided by
        // 1000, so 2500 ms becomes 2 s, while the log keeps milliseconds.
        if (!hasHadReport) {
            // 是vip 才算成功返回
            if (isVip) {
                // 记录已上报
                SpUtils.putBoolean(FIELD_SUC_SUCCESS, true);
                // 拉取结果上报
                SubscribeReporter.reportSucSuccess(BuyChannelIntegrator.getInstance().getElapsedMillis() / 1000);
                DebugLog.debug(TAG, FIELD_SUC_SUCCESS + ":" + BuyChannelIntegrator.getInstance().getElapsedMillis() + "ms");
            } else {
                // app端未拿到买量
                SubscribeReporter.reportSucFail();
                DebugLog.debug(TAG, FIELD_SUC_SUCCESS + ":" + "失败");
            }
        } else {
            DebugLog.debug(TAG, FIELD_SUC_SUCCESS + "统计码曾经上传 不在处理");
        }
    }

    /**
     * 上报 - 拉取AB结果
     */
    public static void reportSubAb(Context context) {
        // 拿到AB成功了吗？
        long remoteValuesSessionDuration = AbTestService2.getInstance(context).getSessionDuration();
        // hasReport
        boolean hasHadReport = SpUtils.getBoolean(FIELD_SUC_SUCCESS_AB, false);
        if (!hasHadReport) {
            // A session duration above zero counts as success. Zero or a negative value reports
            // failure, again without setting the flag. The success report uses whole seconds, so
            // 1999 ms gives 1.
            if (remoteValuesSessionDuration > 0) {
                // 记录已上报
                SpUtils.putBoolean(FIELD_SUC_SUCCESS_AB, true);
                // 拉取结果上报
                SubscribeReporter.reportAbSuccessWithTime(remoteValuesSessionDuration / 1000);
                DebugLog.debug(TAG, FIELD_SUC_SUCCESS_AB + ":" + remoteValuesSessionDuration + "ms");
            } else {
                // app端未拿到sessionId
                SubscribeReporter.reportAbFail();
                DebugLog.debug(TAG, FIELD_SUC_SUCCESS_AB + ":" + "失败");
            }
        } else {
            DebugLog.debug(TAG, FIELD_SUC_SUCCESS_AB + "统计码曾经上传 不在处理");
        }
    }

    /**
     * 上报 - 拉取购买量和AB结果时间
     */
    public static void reportSubAbSuccess(Context context) {
        // 拿到购买量了吗？
        boolean isVip = BuyChannelInfo.getInstance().isVipChannel();
        // 拿到AB成功了吗？
        long remoteValuesSessionDuration = AbTestService2.getInstance(context).getSessionDuration();
        // hasReport
        boolean hasHadReport = SpUtils.getBoolean(FIELD_SUC_SUCCESS_ABSUC, false);
        // Needs both the vip channel and a positive A/B duration; otherwise it only logs, sending
        // no failure report and leaving the flag unset.
        if (!hasHadReport) {
            // 上报成功
            if (isVip && remoteValuesSessionDuration > 0) {
                // 记录已上报
                SpUtils.putBoolean(FIELD_SUC_SUCCESS_ABSUC, true);
                // Measures from the buy-channel start to the A/B session end in milliseconds,
                // which is then reported in whole seconds. For example, start 1000 and end 4500
                // give 3500 ms, reported as 3.
                long time = (AbTestService2.getInstance(context).getSessionEndTime() - BuyChannelIntegrator.getInstance().getStartTime());
                // 拉取结果上报
                SubscribeReporter.reportAbsucSuccessWithTime(time / 1000);
                DebugLog.debug(TAG, "拉取买量和AB成功，消耗时间:" + time + "ms");
            } else {
                // 不满足拉取买量和AB成功
                DebugLog.debug(TAG, "不满足拉取买量和AB成功:" + isVip + ", " + remoteValuesSessionDuration);
            }
        } else {
            DebugLog.debug(TAG, FIELD_SUC_SUCCESS_ABSUC + "统计码曾经上传 不在处理");
        }
    }

    /**
     * 上报 - 拉取购买量和AB结果时间
     */
    public static void reportSubAbFullTime(Context context) {
        // 拿到购买量了吗？
        boolean isVip = BuyChannelInfo.getInstance().isVipChannel();
        // 拿到AB成功了吗？
        long remoteValuesSessionDuration = AbTestService2.getInstance(context).getSessionDuration();
        // hasReport
        boolean hasHadReport = SpUtils.getBoolean(FIELD_SUC_SUCCESS_ABSUC_FULL_TIME, false);
        // Only the vip condition decides whether to report; without it, nothing is logged or sent
        // and the flag stays unset.
        if (!hasHadReport) {
            // 只要拿到买量就上报
            if (isVip) {
                // 记录已上报
                SpUtils.putBoolean(FIELD_SUC_SUCCESS_ABSUC_FULL_TIME, true);
                // A/B success is sent as a flag instead of being required, and the same
                // end-minus-start time is converted to whole seconds before the report.
                boolean abIsSucSuccess = remoteValuesSessionDuration > 0;
                // 换算拿到买量的时间
                long time = (AbTestService2.getInstance(context).getSessionEndTime() - BuyChannelIntegrator.getInstance().getStartTime()) / 1000;
                // 拉取结果上报
                SubscribeReporter.reportAbsucSuccess(abIsSucSuccess, time);
            }
        }
    }
}
