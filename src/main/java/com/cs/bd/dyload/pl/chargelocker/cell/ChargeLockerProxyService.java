/*
 * Proxy service for the charge-locker plugin: it names the plugin package and service class for
 * BaseProxyService to create. After the base creation step, it kills the charge-locker process if
 * no target service was produced.
 */
package com.cs.bd.dyload.pl.chargelocker.cell;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.dyload.core.proxy.service.BaseProxyService;
import com.cs.bd.dyload.pl.chargelocker.ProcessUtil;

/**
 * <br>描述：充电锁屏插件代理服务
 */
public class ChargeLockerProxyService extends BaseProxyService {
    private static final String TAG = "ChargeLockerProxyServic";

    @Override
    protected void handleCreate() {
        super.handleCreate();
        if (mTargetService == null) {
            // 目标服务未能创建，直接杀掉充电锁屏进程
            LogUtils.w(TAG, "ChargeLockerProxyService ChargeLockerInfo is null, kill process");
            ProcessUtil.killCLProc(getApplicationContext());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Together with the package name below, this identifies which plugin service the proxy loads.
     */
    @Override
    public String getTargetClassName() {
        return "com.cs.bd.chargelocker.component.service.ChargeLockerService";
    }

    @Override
    public String getTargetPackageName() {
        return "com.cs.bd.clapp";
    }
}
