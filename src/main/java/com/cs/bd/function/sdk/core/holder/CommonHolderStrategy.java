/*
 * Holder strategy that treats owning a local socket server at the holder's address as holding the
 * lock. applyLock decides once per instance whether the server could be obtained and reports the
 * outcome to statistics. On success it publishes "package:true" to connecting peers and starts the
 * server thread; releaseLock only switches that message to "package:false", leaving the thread
 * running.
 */
package com.cs.bd.function.sdk.core.holder;

import android.text.TextUtils;

import com.cs.bd.function.sdk.core.statistic.FunctionStatistic;
import com.cs.bd.function.sdk.core.util.Callback;
import com.cs.bd.function.sdk.core.util.DataUtil;
import com.cs.bd.function.sdk.core.util.LogUtils;

/**
 * <br>描述：使用Socket作为交互的普遍执行者
 */
class CommonHolderStrategy extends AbsHolderStrategy {
    public static final String TAG = "CommonHolderStrategy";

    /**
     * Null until the first applyLock, then fixed for the life of this object; later calls reuse
     * it.
     */
    private volatile Boolean applyResult;
    private volatile HolderServerThread mServerThread;

    CommonHolderStrategy(Holder holder) {
        super(holder, TAG);
    }

    @Override
    public boolean applyLock() {
        if (applyResult == null) {
            synchronized (this) {
                if (applyResult == null) {
                    mServerThread = HolderServerThread.get(mSocketAddress);
                    if (mServerThread != null) {
                        LogUtils.d(mTag, "applyLock: 成功上锁");
                        applyResult = true;
                    } else {
                        LogUtils.d(mTag, "applyLock: 无法获取LocalSocketServer，调用失败");
                        applyResult = false;
                    }
                }
            }
            if (Boolean.TRUE.equals(applyResult)) {
                FunctionStatistic.uploadFunctionLockerApplyLock(mContext, mId, true, null);
            } else {
                mHolder.readSocketAddress(new Callback<String>() {
                    @Override
                    public void onCall(String socketAddress) {
                        // The peer message has the form package:flag, so the part before the first
                        // colon is reported as the holder. For example, "com.a.b:true" gives
                        // "com.a.b", while an empty or colon-free reply reports null.
                        String id = !TextUtils.isEmpty(socketAddress) && socketAddress.contains(":")
                                ? DataUtil.getFirst(socketAddress.split(":"))
                                : null;
                        FunctionStatistic.uploadFunctionLockerApplyLock(mContext, mId, false, id);
                    }
                });
            }
        }
        // Runs on every successful call, so applying again after releaseLock restores the true
        // message; launch only starts the thread the first time.
        if (Boolean.TRUE.equals(applyResult) && mServerThread != null) {
            String hostMessage = mContext.getPackageName() + ":" + Boolean.TRUE.toString();

            mServerThread.setHostMessage(hostMessage);
            mServerThread.launch();
        }

        return applyResult;
    }

    @Override
    void releaseLock() {
        if (mServerThread != null) {
            mServerThread.setHostMessage(
                    mContext.getPackageName() + ":" + Boolean.FALSE.toString());
        } else {
            LogUtils.d(mTag, "releaseLock: 当前未成功取得LocalSocketServer的占位");
        }
    }

}
