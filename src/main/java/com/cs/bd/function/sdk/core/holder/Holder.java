/*
 * Named cross-process lock: the process caches one Holder per id, and each delegates applyLock and
 * releaseLock to a CommonHolderStrategy built in its constructor. The id also yields a local
 * socket address. readSocketAddress and readSocketAddressSync query that address through a
 * ReadLocalSocketTask to read what the current owner publishes.
 */
package com.cs.bd.function.sdk.core.holder;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.function.sdk.core.task.Tasks;
import com.cs.bd.function.sdk.core.util.Callback;
import com.cs.bd.function.sdk.core.util.LogUtils;
import com.cs.bd.function.sdk.core.util.SimpleCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <br>描述：轻量级用于进程间同步信息的工具
 */
public class Holder {

    public static final String TAG = "Holder";
    /**
     * Socket地址的前缀
     */
    private static final String ADDRESS_PREFIX = "FunctionSdk.Holder.";
    /**
     * 记录全局的Holder对象
     */
    private static final Map<String, Holder> INSTANCES = new ConcurrentHashMap<>();
    final Context mContext;
    final String mId;
    final String mTag;
    private final AbsHolderStrategy mImpl;

    private Holder(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Id must not be null!");
        }
        this.mContext = context;
        this.mId = id;
        this.mTag = TAG + "/" + this.mId;
        mImpl = new CommonHolderStrategy(this);
        LogUtils.d(TAG, "Holder: 创建实现类：", mImpl.mTag);
    }

    /**
     * 获取对应的Holder
     *
     * @param context 上下文
     * @param id      作为Holder的唯一标识
     * @return 占位工具集
     */
    public static Holder get(Context context, String id) {
        // A null id fails here with a NullPointerException from ConcurrentHashMap, before the
        // constructor's empty check runs. The context from the first call for an id is the one
        // kept.
        Holder instance = INSTANCES.get(id);
        if (instance == null) {
            // The second lookup under the lock stops two threads from both creating a Holder for
            // the same id.
            synchronized (INSTANCES) {
                instance = INSTANCES.get(id);
                if (instance == null) {
                    instance = new Holder(context, id);
                    INSTANCES.put(id, instance);
                }
            }
        }
        return instance;
    }

    /**
     * 向对应的占位服务发起申请锁，获得执行权
     *
     * @return true：持有锁 false：未持有锁
     */
    public boolean applyLock() {
        boolean result = mImpl.applyLock();
        LogUtils.d(mTag, "applyLock: 是否成功上锁：", result);
        return result;
    }

    /**
     * 获取Socket地址
     */
    String getSocketAddress() {
        // For the tool locker's id, this gives "FunctionSdk.Holder.com.cs.bd.holder.cl".
        return ADDRESS_PREFIX + mId;
    }

    public void readSocketAddress(Callback<String> callback) {
        Tasks.get(ReadLocalSocketTask.class)
                .task()
                .doOnSuccess(callback)
                .doOnFailure(new Callback<Throwable>() {
                    @Override
                    public void onCall(Throwable e) {
                        SimpleCallback.call(callback);
                    }
                })
                .exec(getSocketAddress());
    }

    /**
     * 同步读取失败抛异常
     */
    public String readSocketAddressSync() throws Throwable {
        // Runs the same query on the calling thread; errors propagate to the caller.
        return Tasks.get(ReadLocalSocketTask.class).exec(getSocketAddress());
    }

    /**
     * 释放锁，允许其他组件操作
     */
    public void releaseLock() {
        LogUtils.d(mTag, "releaseLock");
        mImpl.releaseLock();
    }
}
