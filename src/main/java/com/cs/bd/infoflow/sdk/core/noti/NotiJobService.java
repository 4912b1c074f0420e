/*
 * Job that hands a NotiBean from its extras to NotiHandler. toPersistableBundle writes the bean
 * under "noti_bean", which onStartJob reads back. If InfoFlow isn't initialized yet, handling is
 * postponed 10 seconds on the main thread. After handling, scheduleFinish waits another 10 seconds
 * before calling jobFinished, so a start before initialization keeps the job open for about 20
 * seconds.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoFlow;
import com.cs.bd.infoflow.sdk.core.util.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotiJobService extends JobService {
    private void scheduleFinish(final JobParameters params, @NonNull String notiJson) {
        NotiHandler.getInstance(getApplicationContext()).handle(notiJson);
        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // false here means the finished job is not rescheduled.
                jobFinished(params, false);
            }
        }, 1000 * 10);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static PersistableBundle toPersistableBundle(NotiBean notiBean) {
        PersistableBundle bundle = new PersistableBundle();
        // The key must match the one onStartJob reads.
        bundle.putString("noti_bean", notiBean.toString());
        return bundle;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.log("NotiJobService", "onStartJob: params:", params);
        final String notiJson = params.getExtras().getString("noti_bean");
        // 解析不到noti相关数据，无法处理
        if (TextUtils.isEmpty(notiJson)) {
            Logger.log("NotiJobService", "onStartJob: 解析的noti数据为null或者空，无法展示");
            // Returning false tells the system no work is pending, so the job ends at once.
            return false;
        }
        if (InfoFlow.isInitialized(getApplicationContext())) {
            Logger.log("NotiJobService", "onStartJob: 当前信息流已被初始化，直接处理");
            scheduleFinish(params, notiJson);
        } else {
            Logger.log("NotiJobService", "onStartJob: 当前信息流未静态初始化成功，等待 10 秒后再处理");
            CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    scheduleFinish(params, notiJson);
                }
            }, 1000 * 10);
        }
        // true keeps the job alive until jobFinished runs from scheduleFinish.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        // A job stopped by the system is not rescheduled.
        return false;
    }
}
