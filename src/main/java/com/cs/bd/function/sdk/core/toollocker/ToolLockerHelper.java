/*
 * Exposes a public facade that forwards locking, releasing and listener registration to an
 * AbsToolLockHelper, which the constructor creates as LegacyToolLockerImpl. It also defines the
 * callback interfaces and the integer result codes that implementations report.
 */
package com.cs.bd.function.sdk.core.toollocker;

import android.content.Context;

import com.cs.bd.function.sdk.core.util.ICancelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 展示权监听工具类
 */
public class ToolLockerHelper {
	public static final String TAG = "ToolLockerHelper";
	private final AbsToolLockHelper mImpl;
	private final Context mContext;

	public ToolLockerHelper(Context context, String clActionPrefix, String clId) {
		// Must be set before the impl is built, because the AbsToolLockHelper constructor reads
		// mToolLockerHelper.mContext.
		mContext = context;
		mImpl = new LegacyToolLockerImpl(this, clActionPrefix, clId);
	}

	/**
	 * 申请展示并上锁
	 */
	public boolean applyLock() {
		return mImpl.applyLock();
	}

	/**
	 * 提示充电锁将要启动，请优先如果强承接
	 *
	 * @param callback 回调
	 */
	public ICancelable prepareLock(Callback callback) {
		return mImpl.prepareLock(callback);
	}

	/**
	 * 释放展示权
	 */
	public void releaseLock() {
		mImpl.releaseLock();
	}

	/**
	 * Listeners are told when the charge locker's display state changes; returning true means the
	 * listener closed this app's tool page to give way.
	 */
	public void addOnChargeLockerListener(OnChargeLockerListener listener) {
		mImpl.addOnChargeLockerListener(listener);
	}

	public boolean removeOnChargeLockerListener(OnChargeLockerListener listener) {
		return mImpl.removeOnChargeLockerListener(listener);
	}

	public interface OnChargeLockerListener {
		/**
		 * 充电锁显示状态发生变化
		 *
		 * @param showLoc    true:从不显示变成显示状态（点亮充电）
		 *                   false:从显示状态变成不显示（灭充电）
		 * @return 已经主动关闭本应用工具页（避让充电锁）
		 */
		boolean onChargeLockerStateChanged(String controlLocker, boolean showLoc);
	}

	public interface Callback {
		/**
		 * 0是上锁结果，其他是不成功的理由 {@link ToolLockerHelper.PrepareLockResult}
		 */
		void onResult(int locked);

	}

	/**
	 * With SOURCE retention the annotation is dropped at compile time, so results travel as plain
	 * ints: 0 success, 1 to 5 failures, and 6 to 9 cancellations of a delayed wait.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PrepareLockResult {
		/**
		 * 获取展示权成功
		 */
		int SUCCESS = 0;
		/**
		 * 占位失败导致失败
		 */
		int FAIL_BY_HOLDER = 1;
		/**
		 * 无法对显示锁文件上锁导致失败
		 */
		int FAIL_BY_LOCK_FILE = 2;
		/**
		 * 充电锁的显示锁文件已经被上锁，说明充电锁已经启动，导致失败
		 */
		int FAIL_BY_CHARGE_LOCKER_DISPLAY_LOCK = 3;
		/**
		 * 充电锁短时间内有动作，避让
		 */
		int FAIL_BY_CHARGE_LOCKER_RECENT_STATE = 4;

		/**
		 * 3秒内发起重复请求
		 */
		int FAIL_BY_TOO_OFTEN_CALL = 5;

		/**
		 * 充电锁存在时延迟等待结果，此时主动取消
		 */
		int CANCEL = 6;

		/**
		 * 充电锁存在时延迟等待结果，此时用户快速解锁
		 */
		int CANCEL_BY_UNLOCK = 7;

		/**
		 * 充电锁存在时延迟等待结果，此时再次发起新的请求
		 */
		int CANCEL_BY_NEW_CALL = 8;

		/**
		 * 充电锁存在时延迟等待结果，此时充电锁状态变化
		 */
		int CANCEL_BY_CHARGE_LOCKER = 9;


	}

	static abstract class AbsToolLockHelper {
		/**
		 * In milliseconds; SimpleToolLocker.postNewTask posts each deferred prepare task with this
		 * delay.
		 */
		static final long DELAY_IF_CHARGE_LOCKER = 3000L;

		protected final ToolLockerHelper mToolLockerHelper;
		protected final Context mContext;
		/**
		 * The charge locker's broadcast action prefix, and its holder id.
		 */
		protected final String clActionPrefix, clId;

		AbsToolLockHelper(ToolLockerHelper helper, String clActionPrefix, String clId) {
			mToolLockerHelper = helper;
			mContext = mToolLockerHelper.mContext;
			this.clActionPrefix = clActionPrefix;
			this.clId = clId;
		}

		abstract boolean applyLock();

		abstract ICancelable prepareLock(Callback callback);

		abstract void releaseLock();

		abstract void addOnChargeLockerListener(OnChargeLockerListener listener);

		abstract boolean removeOnChargeLockerListener(OnChargeLockerListener listener);
	}
}
