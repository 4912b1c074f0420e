/*
 * Process-wide entry point for the function SDK. The first getInstance call builds the singleton
 * around the application context, creates the environment and statistic helpers, and registers
 * both with Wrappers. After that, callers configure it through chained setters and obtain Holders
 * or the lazily built tool locker.
 */
package com.cs.bd.function.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cs.bd.function.sdk.core.holder.Holder;
import com.cs.bd.function.sdk.core.toollocker.ToolLockerHelper;
import com.cs.bd.function.sdk.core.util.LogUtils;
import com.cs.bd.function.sdk.core.wrapper.Wrappers;
import com.cs.bd.function.sdk.impl.EnvHelper;
import com.cs.bd.function.sdk.impl.StatisticHelper;

/**
 * <br>描述：功能的工具类
 */
public class FunctionSdk {
    public static final String TAG = "FunctionSdk";
    /**
     * 充电锁屏锁前缀
     */
    private static final String CL_ACTION_PREFIX = "com.cs.bd.cl.ACTION_";
    /**
     * 充电锁屏Holder的id
     */
    private static final String CL_HOLDER_ID = "com.cs.bd.holder.cl";
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed object; any
     * context passed on later calls is ignored.
     */
    private static volatile FunctionSdk instance;
    private final Context mContext;
    private final EnvHelper mEnvHelper;
    private final StatisticHelper mStatisticHelper;
    /**
     * Built on the first getToolLocker call, using the charge-locker action prefix and holder id
     * above.
     */
    private volatile ToolLockerHelper sToolLockerHelper = null;

    /**
     * <br> 功能简述:获取FunctionSdk实例对象
     */
    public static FunctionSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (FunctionSdk.class) {
                if (instance == null) {
                    instance = new FunctionSdk(context);
                }
            }
        }
        return instance;
    }

    private FunctionSdk(Context context) {
        LogUtils.d(TAG, "setup: 初始化FunctionSDK");
        // Keeps only the application context, so an Activity passed in is not retained by the
        // singleton.
        this.mContext = context.getApplicationContext();
        // 功能工具模块初始化
        mEnvHelper = new EnvHelper(mContext);
        mStatisticHelper = new StatisticHelper(mContext);
        // Registration happens in the constructor, so both helpers are in Wrappers before
        // getInstance returns.
        Wrappers.set(mEnvHelper);
        Wrappers.set(mStatisticHelper);
    }

    public Holder getHolder(@NonNull String id) {
        return Holder.get(mContext, id);
    }

    public ToolLockerHelper getToolLocker() {
        if (sToolLockerHelper == null) {
            synchronized (ToolLockerHelper.class) {
                if (sToolLockerHelper == null) {
                    sToolLockerHelper = new ToolLockerHelper(mContext, CL_ACTION_PREFIX, CL_HOLDER_ID);
                }
            }
        }
        return sToolLockerHelper;
    }

    public FunctionSdk setCid(String cid) {
        mEnvHelper.setCid(cid);
        return this;
    }

    public void setLogEnable(boolean enable) {
        LogUtils.setEnable(enable);
    }

    public FunctionSdk setPluginInfo(String pluginStatKey, int pluginProductId) {

        mEnvHelper.setPluginInfo(pluginStatKey, pluginProductId);
        return this;
    }
}
