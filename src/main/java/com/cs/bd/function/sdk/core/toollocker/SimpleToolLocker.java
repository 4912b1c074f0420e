/*
 * Arbitrates this app's right to show its tool page against a charge locker, leaving the locking
 * itself to subclasses through performLock. A prepare request can be deferred as a PrepareTask,
 * posted with a delay on a Handler and tracked in mPrepareTasks. Each task resolves at most once:
 * run calls performLock immediately, or cancel reports a cancel code through call. A charge-locker
 * state broadcast cancels every pending task and is passed on to all registered listeners. call
 * logs the outcome, delivers it on the main thread and uploads a can-show statistic.
 */
package com.cs.bd.function.sdk.core.toollocker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.function.sdk.core.statistic.ToolLockerHolderStatistic;
import com.cs.bd.function.sdk.core.toollocker.receiver.ChargeLockerEventReceiver;
import com.cs.bd.function.sdk.core.toollocker.receiver.PresentReceiver;
import com.cs.bd.function.sdk.core.util.ICancelable;
import com.cs.bd.function.sdk.core.util.LogUtils;
import com.cs.bd.function.sdk.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻量级展示权占位者实现
 * 
 */
abstract class SimpleToolLocker extends ToolLockerHelper.AbsToolLockHelper {

	private final String mTag; //具体的TAG

	private final List<ToolLockerHelper.OnChargeLockerListener> mOnChargeLockerListeners = new ArrayList<>();

	private final List<PrepareTask> mPrepareTasks = new ArrayList<>();
	protected final Handler mHandler;

	/**
	 * Its override forwards each charge-locker state broadcast to onChargeLockerStateChanged
	 * below, after the base handling runs.
	 */
	final ChargeLockerEventReceiver mChargeLockerEventReceiver;

	protected final PresentReceiver mPresentReceiver = new PresentReceiver().register(mContext);

	abstract void performLock(ToolLockerHelper.Callback callback, boolean immediately);

	SimpleToolLocker(ToolLockerHelper toolLockerHelper, String tag, String clActionPrefix, String clId) {
		super(toolLockerHelper, clActionPrefix, clId);
		mTag = tag;
		LogUtils.d(mTag, "创建实例");
		// Bound to the looper of the thread that constructs this object, so that thread needs a
		// Looper, and delayed PrepareTasks run on it.
		mHandler = new Handler(Looper.myLooper());
		mChargeLockerEventReceiver = new ChargeLockerEventReceiver(clActionPrefix) {
			@Override
			public void onChargeLockerStateChanged(String pkg, boolean show) {
				super.onChargeLockerStateChanged(pkg, show);
				SimpleToolLocker.this.onChargeLockerStateChanged(pkg, show);
			}
		};
		mChargeLockerEventReceiver.register(mContext);
	}

	private void onChargeLockerStateChanged(String pkg, boolean showChargeLocker) {
		// 检查是否有文件读写权限
		if (!Utils.hasStoragePermission(mContext)) {
			LogUtils.d(mTag, "onChargeLockerStateChanged-> 无文件读写权限，不对逻辑进行干预");
			// Without the permission, pending tasks stay queued and no listener is told of the
			// change.
			return;
		}

		// The changed package becomes the conflict package passed to each cancelled task's
		// callback.
		if (cancelAllExistsTask(ToolLockerHelper.PrepareLockResult.CANCEL_BY_CHARGE_LOCKER, pkg)) {
			LogUtils.i(mTag, "CANCEL BY CHARGE LOCKER STATE CHANGE");
		}
		boolean actBreakByToolLock = false;

		synchronized (mOnChargeLockerListeners) {
			// Every listener is called even after one returns true, so each gets the state change.
			for (ToolLockerHelper.OnChargeLockerListener onChargeLockerListener : mOnChargeLockerListeners) {
				if (onChargeLockerListener.onChargeLockerStateChanged(pkg, showChargeLocker)) {
					actBreakByToolLock = true;
				}
			}
		}
		// 统计一下 是否有被中断
		LogUtils.d(mTag, "onChargeLockerStateChanged-> 规避充电锁而关闭界面：" + actBreakByToolLock);
		if (actBreakByToolLock) {
			ToolLockerHolderStatistic.uploadToolLockBreak(mContext, mContext.getPackageName(), pkg);
		}
	}

	@Override
	public void addOnChargeLockerListener(ToolLockerHelper.OnChargeLockerListener listener) {
		if (listener != null) {
			synchronized (mOnChargeLockerListeners) {
				mOnChargeLockerListeners.add(listener);
			}
		}
	}

	@Override
	public boolean removeOnChargeLockerListener(ToolLockerHelper.OnChargeLockerListener listener) {
		if (listener != null) {
			synchronized (mOnChargeLockerListeners) {
				return mOnChargeLockerListeners.remove(listener);
			}
		}
		return false;
	}

	void call(final ToolLockerHelper.Callback callback, final int result, final String controlPkg) {
		if (LogUtils.isShowLog()) {
			final String desc;
			switch (result) {
			case ToolLockerHelper.PrepareLockResult.FAIL_BY_TOO_OFTEN_CALL:
				desc = "3秒内发起重复请求";
				break;
			case ToolLockerHelper.PrepareLockResult.CANCEL_BY_NEW_CALL:
				desc = "充电锁存在时延迟等待结果，此时再次发起新的请求";
				break;
			case ToolLockerHelper.PrepareLockResult.CANCEL:
				desc = "充电锁存在时延迟等待结果，此时主动取消";
				break;
			case ToolLockerHelper.PrepareLockResult.CANCEL_BY_UNLOCK:
				desc = "充电锁存在时延迟等待结果，此时用户快速解锁";
				break;
			case ToolLockerHelper.PrepareLockResult.CANCEL_BY_CHARGE_LOCKER:
				desc = "充电锁存在时延迟等待结果，此时充电锁状态变化";
				break;
			case ToolLockerHelper.PrepareLockResult.FAIL_BY_CHARGE_LOCKER_RECENT_STATE:
				desc = "充电锁短时间内有动作，避让";
				break;
			case ToolLockerHelper.PrepareLockResult.FAIL_BY_CHARGE_LOCKER_DISPLAY_LOCK:
				desc = "充电锁的显示锁文件已经被上锁，说明充电锁已经启动，导致失败";
				break;
			case ToolLockerHelper.PrepareLockResult.FAIL_BY_LOCK_FILE:
				desc = "无法对显示锁文件上锁导致失败";
				break;
			case ToolLockerHelper.PrepareLockResult.SUCCESS:
				desc = "获取展示权成功";
				break;
			case ToolLockerHelper.PrepareLockResult.FAIL_BY_HOLDER:
				desc = "占位失败导致失败";
				break;
			default:
				desc = null;
			}
			// With a known code and a package "p", this gives desc + ", 冲突包名：p"; with an empty
			// package it is desc alone, and null for an unknown code.
			String msg = (desc != null && !TextUtils.isEmpty(controlPkg)) ? desc + ", 冲突包名：" + controlPkg : desc;
			LogUtils.d(mTag, "规避结果：" + result + "  ,msg:" + msg);
		}

		if (callback != null) {
			// The result always reaches the callback asynchronously on the main thread, never
			// within this call, while the statistic below is uploaded on the calling thread even
			// when callback is null.
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onResult(result);
				}
			});
		}
		final boolean canShow = result == ToolLockerHelper.PrepareLockResult.SUCCESS;
		// A failure uploads its result code as the reason; success uploads 0.
		ToolLockerHolderStatistic.uploadToolLockCanShow(mContext, mContext.getPackageName(), canShow, canShow ? 0 : result, controlPkg);
	}

	boolean cancelAllExistsTask(final int cancelCode, String arg) {
		synchronized (mPrepareTasks) {
			if (mPrepareTasks.isEmpty()) {
				return false;
			} else {
				LogUtils.d(mTag, "cancelAllExistsTask-> 移除所有延迟等待充电锁优先处理任务");
				// Iterates over a copy because each cancel calls removeTask, which removes from
				// mPrepareTasks; removing from the list being looped over would throw
				// ConcurrentModificationException.
				for (PrepareTask prepareTask : new ArrayList<PrepareTask>(mPrepareTasks)) {
					prepareTask.cancel(cancelCode, arg);
				}
				mPrepareTasks.clear();
				return true;
			}
		}
	}

	PrepareTask postNewTask(ToolLockerHelper.Callback callback) {
		LogUtils.d(mTag, "postNewTask-> 添加延时3秒等待充电锁处理任务");
		synchronized (mPrepareTasks) {
			PrepareTask runnable = new PrepareTask(callback);
			// Waits DELAY_IF_CHARGE_LOCKER (3000 ms); the returned task is also the caller's
			// ICancelable.
			mHandler.postDelayed(runnable, DELAY_IF_CHARGE_LOCKER);
			mPrepareTasks.add(runnable);
			return runnable;
		}
	}

	void removeTask(PrepareTask runnable) {
		synchronized (mPrepareTasks) {
			mPrepareTasks.remove(runnable);
		}
	}

	class PrepareTask implements Runnable, ICancelable {
		ToolLockerHelper.Callback mCallback;

		public PrepareTask(ToolLockerHelper.Callback callback) {
			mCallback = callback;
		}

		@Override
		public void cancel() {
			cancel(ToolLockerHelper.PrepareLockResult.CANCEL, null);
		}

		/**
		 * Clearing mCallback makes any later cancel or run a no-op, so the callback hears one
		 * outcome only.
		 */
		private synchronized void cancel(int cancelCode, String arg) {
			if (mCallback != null) {
				LogUtils.i(mTag, "PrepareTask->cancel:取消本次延迟等待任务");
				call(mCallback, cancelCode, arg);
				mCallback = null;
				removeTask(this);
			}
		}

		@Override
		public synchronized void run() {
			// A cancelled task stays posted on mHandler; when it fires, the null callback makes it
			// do nothing.
			if (mCallback != null) {
				LogUtils.d(mTag, "PrepareTask->run-> 延迟等待充电锁结束，执行上锁");
				// immediately is true because the wait for the charge locker has already elapsed.
				performLock(mCallback, true);
				mCallback = null;
				removeTask(this);
			}
		}

	}

}
