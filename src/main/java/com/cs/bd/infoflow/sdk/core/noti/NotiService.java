/*
 * Service path for the same notification data. createNotiIntent stores a notification JSON string
 * under "noti_bean". onStartCommand passes it to NotiHandler, right away if InfoFlow is
 * initialized or after a 10 second main-thread delay otherwise. createServiceIntent starts the
 * service with no payload, so that start only logs and returns the default start mode.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoFlow;
import com.cs.bd.infoflow.sdk.core.util.Logger;

public class NotiService extends Service {

    public static Intent createServiceIntent(Context context) {
        return new Intent(context, NotiService.class);
    }

    public static Intent createNotiIntent(Context context, @NonNull String notiJson) {
        Intent notiIntent = new Intent(context, NotiService.class);
        notiIntent.putExtra("noti_bean", notiJson);
        return notiIntent;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // A null intent, as Android delivers on a sticky restart, gives null here and falls into
        // the no-data branch.
        final String notiJson = intent != null ? intent.getStringExtra("noti_bean") : null;
        if (!TextUtils.isEmpty(notiJson)) {
            Logger.log("NotiService", "onStartCommand: 启动服务并处理闹钟信息");
            if (InfoFlow.isInitialized(getApplicationContext())) {
                Logger.log("NotiService", "onStartCommand: 当前信息流已被初始化，直接处理");
                NotiHandler.getInstance(getApplicationContext()).handle(notiJson);
            } else {
                Logger.log("NotiService", "onStartCommand: 当前信息流未静态初始化成功，等待 10 秒后再处理");
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        NotiHandler.getInstance(getApplicationContext()).handle(notiJson);
                    }
                }, 1000 * 10);
            }
            // With a payload, the service asks to be restarted if killed; a restart arrives with a
            // null intent, which is handled above.
            return START_STICKY;
        } else {
            Logger.log("NotiService", "onStartCommand: 启动了服务，但是并没有解析到闹钟数据");
            // Without a payload, the mode from Service.onStartCommand is kept.
            return result;
        }
    }
}
