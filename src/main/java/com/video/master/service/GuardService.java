/*
 * Keeps no state: each start request returns START_STICKY, and onBind returns null, so no client
 * can bind to it.
 */
package com.video.master.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 主进程的守护服务：daemon SDK启动它以保持进程存活，本身不做事，被杀后由系统重启
 */
public class GuardService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
