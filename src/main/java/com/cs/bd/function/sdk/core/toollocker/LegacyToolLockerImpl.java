/*
 * Decides whether this app may show its lock screen under the older scheme, combining a Holder
 * lock with a display lock file on external storage that a charge locker fills with its package
 * name. prepareLock runs its checks in order: the holder lock, storage permission, a 3-second call
 * throttle, cancelling earlier pending tasks, and a 3-second quiet window after the last
 * charge-locker state change. It then either calls performLock directly or defers the work through
 * postNewTask when a charge locker is installed and the device is charging. releaseLock frees the
 * Holder lock.
 */
package com.cs.bd.function.sdk.core.toollocker;

import android.text.TextUtils;

import com.cs.bd.function.sdk.core.holder.Holder;
import com.cs.bd.function.sdk.core.toollocker.receiver.ChargeLockerEventReceiver;
import com.cs.bd.function.sdk.core.util.Callback;
import com.cs.bd.function.sdk.core.util.ICancelable;
import com.cs.bd.function.sdk.core.util.LogUtils;
import com.cs.bd.function.sdk.core.util.SimpleFileLock;
import com.cs.bd.function.sdk.core.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 充电锁是（旧版本）使用FileLock机制的 ToolLocker 实现
 */
class LegacyToolLockerImpl extends SimpleToolLocker {

    public static final String TAG = "LegacyToolLockerImpl";

    private static final String TOOLLOCKER_PREF_SUFFIX = "toollocker";
    /**
     * 规避机制持有者
     */
    private final Holder mHolder;

    /**
     * 充电锁展示锁
     */
    private final SimpleFileLock mChargeLockerDisplayLock;

    /**
     * 上次调用时间，用于限制调用频率，间隔为3秒
     */
    private long mLastCallTime;

    /**
     * 存放所有充电锁的锁文件holder的文件的父文件夹的路径
     */
    public static String sChargeLockerHolderDir;
    /**
     * Joined to sChargeLockerHolderDir, giving a path of external
     * storage/Android/data/clId/display.lock.
     */
    private static final String LOCK_FILE = "display.lock";

    LegacyToolLockerImpl(ToolLockerHelper helper, String clActionPrefix, String clId) {
        super(helper, "LegacyToolLockerImpl", clActionPrefix, clId);
        mHolder = Holder.get(mContext, "com.cs.bd.holder.tl");
        // Built once per process from the first instance's clId. Later instances reuse it
        // even if their clId differs.
        if (sChargeLockerHolderDir == null) {
            sChargeLockerHolderDir = Utils.getExternalStorageDir(mContext)
                    + File.separator + "Android" + File.separator + "data" + File.separator + clId + File.separator;
        }
        mChargeLockerDisplayLock = SimpleFileLock.get(sChargeLockerHolderDir + LOCK_FILE);
        LogUtils.d(TAG, "初始化规避接口");
    }


    /**
     * 充电锁是否存在
     */
    private boolean isChargeLockerExists() {
        // A charge locker counts as present only when the file exists, reads as a non-empty
        // package name, and that package is installed; an IOException leaves pkg null, so the
        // result is false.
        if (!mChargeLockerDisplayLock.isFileExists()) {
            LogUtils.d(TAG, "isChargeLockerExists: false,锁文件不存在");
            return false;
        }
        boolean result;
        String pkg = null;
        try {
            pkg = mChargeLockerDisplayLock.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        result = !TextUtils.isEmpty(pkg) && Utils.isAppInstalled(mContext, pkg);
        LogUtils.d(TAG, "isChargeLockerExists: " + result);
        return result;
    }

    @Override
    boolean applyLock() {
        return mHolder.applyLock();
    }

    @Override
    void performLock(final ToolLockerHelper.Callback callback, boolean checkUserPresent) {
        // prepareLock passes false at both of its direct calls, so this unlock check only runs for
        // callers that pass true.
        if (checkUserPresent && mPresentReceiver.isUserPresent()) {//当前屏幕是从锁屏状态亮起并已解锁
            call(callback, ToolLockerHelper.PrepareLockResult.CANCEL_BY_UNLOCK, null);
            LogUtils.i(TAG, "performLock: CANCEL_BY_UNLOCK");
            return;
        }

        // A missing file means no conflict. Otherwise testLock decides, and on failure the package
        // name read by readSafe is reported as the conflicting party.
        if (!mChargeLockerDisplayLock.isFileExists() || mChargeLockerDisplayLock.testLock()) {//没有冲突，成功
            call(callback, ToolLockerHelper.PrepareLockResult.SUCCESS, null);
            LogUtils.i(TAG, "performLock: SUCCESS");
            return;
        }
        call(callback, ToolLockerHelper.PrepareLockResult.FAIL_BY_CHARGE_LOCKER_DISPLAY_LOCK, mChargeLockerDisplayLock.readSafe());
        LogUtils.i(TAG, "performLock: FAIL_BY_CHARGE_LOCKER_DISPLAY_LOCK");
    }

    @Override
    ICancelable prepareLock(final ToolLockerHelper.Callback callback) {
        LogUtils.d(TAG, "调用：prepareLock");
        // On a holder conflict, the result arrives later through the readSocketAddress callback,
        // and null is returned because there is nothing to cancel.
        if (!applyLock()) {//由于未持有锁，发生锁冲突
            mHolder.readSocketAddress(new Callback<String>() {//获取锁持有者包名
                @Override
                public void onCall(String name) {
                    LegacyToolLockerImpl.this.call(callback, ToolLockerHelper.PrepareLockResult.FAIL_BY_HOLDER, name);
                    LogUtils.i(TAG, "performLock: FAIL_BY_HOLDER，从socket读取的冲突包名：", name);
                }
            });
            return null;
        }
        // This returns before the throttle, so a call that succeeds here does not update
        // mLastCallTime.
        if (!Utils.hasStoragePermission(mContext)) {
            LogUtils.d(TAG, "prepareLock-> 应用没有文件读写权限，默认判定成功");
            call(callback, ToolLockerHelper.PrepareLockResult.SUCCESS, null);
            return null;
        }
        //取消频繁申请
        long time = System.currentTimeMillis();
        long deltaTime = time - mLastCallTime;
        // Rejected calls do not refresh the timestamp. Example: last accepted call at 8000 ms, new
        // call at 10000 gives 2000 and is rejected; a call at 11500 gives 3500 and passes.
        // mLastCallTime starts at 0, so the first call passes.
        if (deltaTime <= 3000) {
            LogUtils.d(TAG, "prepareLock: FAIL_BY_TOO_OFTEN_CALL,deltaTime:" + deltaTime);
            call(callback, ToolLockerHelper.PrepareLockResult.FAIL_BY_TOO_OFTEN_CALL, null);
            return null;
        }
        mLastCallTime = time;

        // Earlier pending tasks are told CANCEL_BY_NEW_CALL before this call may post its own; the
        // return value only decides whether to log.
        if (cancelAllExistsTask(ToolLockerHelper.PrepareLockResult.CANCEL_BY_NEW_CALL, null)) {
            LogUtils.d(TAG, "prepareLock-> CANCEL BY NEW CALL");
        }
        long recentState = System.currentTimeMillis() - ChargeLockerEventReceiver.getLastChangedTime();
        String topPackage = ChargeLockerEventReceiver.getLastPackage();
        // The last package recorded by the receiver is reported as the cause of the conflict, and
        // an empty string is used when none was recorded.
        if (topPackage == null) {
            topPackage = "";
        }
        LogUtils.d(TAG, "prepareLock: 距充电锁状态变化时间:" + recentState);
        if (recentState <= 3000) {
            LogUtils.d(TAG, "prepareLock: FAIL_BY_CHARGE_LOCKER_RECENT_STATE_充电锁短时间内状态变更过，避让");
            call(callback, ToolLockerHelper.PrepareLockResult.FAIL_BY_CHARGE_LOCKER_RECENT_STATE, topPackage);
            return null;
        }

        if (!mChargeLockerDisplayLock.isFileExists()) {//如果开始时锁文件不存在，直接判定成功
            performLock(callback, false);
        } else {
            if (isChargeLockerExists() && Utils.isCharging(mContext)) {//充电锁存在且正在充电则延后执行上锁
                // This is the only path that returns a cancelable handle. On every other path the
                // callback has already been called or is pending through the holder, and null is
                // returned.
                return postNewTask(callback);
            } else {
                //否则直接执行上锁
                performLock(callback, false);
            }
        }
        return null;
    }


    /**
     * 释放锁机制
     */
    @Override
    void releaseLock() {
        LogUtils.i(TAG, "releaseLock: ");
        mHolder.releaseLock();
    }
}
