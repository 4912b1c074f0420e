/*
 * Keeps at most one local socket server thread per address in the process. get builds and caches
 * the thread; if the SocketServerThread constructor throws IOException it returns null and caches
 * nothing, so a later call tries again. launch submits the thread to the shared cached executor at
 * most once.
 */
package com.cs.bd.function.sdk.core.holder;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cs.bd.function.sdk.core.task.Tasks;
import com.cs.bd.function.sdk.core.util.LogUtils;
import com.cs.bd.function.sdk.core.util.SocketServerThread;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <br>描述：Holder使用的本地Socket服务线程，每个地址对应一个实例
 */
public class HolderServerThread extends SocketServerThread {
    public static final String TAG = "HolderServerThread";
    /**
     * 记录Address对应的对象实例
     */
    private static final Map<String, HolderServerThread> INSTANCES = new ConcurrentHashMap<>();
    /**
     * 是否已经启动，只启动一次
     */
    private volatile boolean mLaunched;

    private HolderServerThread(String address) throws IOException {
        super(address);
    }

    /**
     * 根据地址获取单例对象
     *
     * @param address 地址
     * @return 单例，构建失败时为null
     */
    @Nullable
    public static HolderServerThread get(String address) {
        // Empty and null addresses both fail fast with IllegalArgumentException before the map
        // lookup.
        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("Address must not be null or empty");
        }
        HolderServerThread instance = INSTANCES.get(address);
        if (instance == null) {
            synchronized (INSTANCES) {
                instance = INSTANCES.get(address);
                if (instance == null) {
                    try {
                        instance = new HolderServerThread(address);
                    } catch (IOException e) {
                        LogUtils.d(TAG, "get: 构建SocketServerThread时抛出异常", e);
                    }
                    // 构建成功才缓存
                    if (instance != null) {
                        INSTANCES.put(address, instance);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The volatile flag lets callers read this without taking the launch lock.
     */
    public boolean isLaunched() {
        return mLaunched;
    }

    /**
     * 启动服务，确保只启动一次
     *
     * @return 是否 符合启动规则(true:成功执行了启动操作  false：未进行启动)
     */
    public synchronized boolean launch() {
        // 线程没有启动，直接启动
        if (!mLaunched) {
            // The executor runs this object as a Runnable rather than through start(), so the
            // server body runs on a pooled thread. The method lock plus the flag keep a second
            // launch from submitting it twice.
            Tasks.CACHED_EXECUTOR_SERVICE.execute(this);
            mLaunched = true;
            LogUtils.d(TAG, "launch: 启动LocalSocketService线程");
            return true;
        }
        // 线程已经启动过了
        return false;
    }
}
