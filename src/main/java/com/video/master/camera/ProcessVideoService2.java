package com.video.master.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service that processes recorded video. While it runs, a finished recording
 * that still finds it running reports the shot file as possibly lost (CameraFragment).
 */
public class ProcessVideoService2 extends Service {
    public static volatile boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
