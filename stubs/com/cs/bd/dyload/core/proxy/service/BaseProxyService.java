// Stand-in for the maker's dynamic plugin loader (com.cs.bd.dyload core and manager), which no registry serves and of which the project holds no source.
// A proxy service stands in the manifest for a service inside a plugin: on create it makes the
// plugin's service (getTargetPackageName/getTargetClassName) and hands every call on to it. With
// no plugin loaded in this build, the target class is not found and mTargetService stays null.
package com.cs.bd.dyload.core.proxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseProxyService extends Service {
    protected Service mTargetService;

    public abstract String getTargetClassName();

    public abstract String getTargetPackageName();

    @Override
    public void onCreate() {
        super.onCreate();
        handleCreate();
    }

    /** Makes the target service from the plugin's classes, when the plugin is loaded. */
    protected void handleCreate() {
        try {
            Object target = Class.forName(getTargetClassName()).newInstance();
            if (target instanceof Service) {
                mTargetService = (Service) target;
                mTargetService.onCreate();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | RuntimeException e) {
            mTargetService = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mTargetService != null) {
            return mTargetService.onStartCommand(intent, flags, startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mTargetService != null ? mTargetService.onBind(intent) : null;
    }

    @Override
    public void onDestroy() {
        if (mTargetService != null) {
            mTargetService.onDestroy();
        }
        super.onDestroy();
    }
}
