package com.video.master.gdpr;

import gdpr.sdk.core.consent.api.GdprListeners;
import gdpr.sdk.core.consent.api.GdprParams;
import gdpr.sdk.core.consent.impl.GdprManager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.dyload.pl.chargelocker.ChargeLockerAPI;
import com.cs.statistic.StatisticsManager;
import com.video.master.application.DBManager;
import com.video.master.application.WowApplication;
import com.video.master.greendao.entity.Version;
import com.video.master.utils.log.AppLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds one GDPR manager and the application context in static fields. Methods that use appContext
 * (cleanApplicationData, userAgree) need init to have run first, since appContext stays null until
 * then.
 */
public enum GdprUtils {
    INSTANCE;
    /**
     * Name of the preference file and key under which SplashConfirmActivity stores true once the
     * user agrees.
     */
    public static final String SHARED_NAME = "gdpr_config";
    public static final String SHARED_KEY = "user_agree";
    private static GdprManager gdprManager;
    private static Context appContext;

    /**
     * clearApplicationUserData exists only from API 19 (KITKAT). On older devices nothing is
     * cleared and false is returned.
     */
    public static boolean cleanApplicationData() {
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            return am.clearApplicationUserData();
        }
        return false;
    }

    /**
     * dataUserDisAgree calls these hooks in this order: onDeleteStart first, then on server
     * success shutdownSdk, onDeleteTimeout, deleteLocalFiles, and finally onDeleteSuccess or
     * onDeleteFailed. Only deleteLocalFiles and onDeleteFailed must be implemented.
     */
    public static abstract class DataDeleteCallback {
        public void onDeleteStart(){};
        public void onDeleteTimeout(){};
        /**
         * Stops the daemon, the charge locker service and statistics before local files are
         * removed. An override that skips super leaves them running.
         */
        public void shutdownSdk(){
            AppLogger.log("GDPR", "GDPRHelper 删除数据前先关掉sdk start");
            com.cs.bd.daemon.DaemonClient.getInstance().setEnabled(WowApplication.getAppContext(),false);
            ChargeLockerAPI.stopChargeLockerService(WowApplication.getAppContext(),0L);
            StatisticsManager.getInstance(WowApplication.getAppContext()).setStop(true);
            AppLogger.log("GDPR", "GDPRHelper 删除数据前先关掉sdk end");
        };
        public void onDeleteSuccess(){};
        /**
         * @return 本地文件删除成功返回true，出错返回false
         */
        public abstract boolean deleteLocalFiles();
        /**
         * Receives the server code when the server request fails, or -1008 when deleteLocalFiles
         * returns false.
         */
        public abstract void onDeleteFailed(int errorReason);
    }

    /**
     * With isCloseApp true the manager gets requestDisagree, with false requestDeleteData. Both
     * report to the same listener. With a null callback the result is dropped.
     */
    public static void dataUserDisAgree(DataDeleteCallback callback, boolean isCloseApp) {
        GdprListeners.DeleteResultListener listener = new GdprListeners.DeleteResultListener() {
            @Override
            public void onResult(int code, boolean cmdTime) {
                if (null != callback) {
                    handleDeleteResult(callback, code, cmdTime);
                }
            }
        };
        // onDeleteStart runs in the first consumer. The server request is sent only from the
        // second consumer, after the 1000 ms delay, so the progress view is shown before the
        // request.
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                AppLogger.log("GDPR", "请求服务器删除数据前 弹出窗口 thread="+Thread.currentThread().getName());
                if (null != callback) {
                    callback.onDeleteStart();
                }
            }
        }).delay(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        AppLogger.log("GDPR", "请求服务器删除数据 thread="+Thread.currentThread().getName());
                        if (isCloseApp) {
                            gdprManager.requestDisagree(listener);
                        } else {
                            gdprManager.requestDeleteData(listener);
                        }
                    }
                });
    }


    /**
     * Success needs code 0 together with cmdTime true. Any other pair passes the raw code to
     * onDeleteFailed and skips all local deletion.
     */
    private static void handleDeleteResult(final DataDeleteCallback callback, final int code, final boolean cmdTime) {
        //命令推送时间成功之后，继续删除Android/data和data/data目录下的用户数据
        final boolean suc = code == 0 && cmdTime;
        AppLogger.log("GDPR", "sdk删除回调 suc=" + suc);
        if (suc) {
            // SDKs are shut down and the progress text is switched first. Local files and app data
            // are cleared only in the second consumer, after the 1500 ms delay.
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    AppLogger.log("GDPR", "本地删除数据前 关停sdk thread="+Thread.currentThread().getName());
                    if (null != callback) {
                        callback.shutdownSdk();
                    }
                    AppLogger.log("GDPR", "本地删除数据 前改变文字 thread="+Thread.currentThread().getName());
                    if (null != callback) {
                        callback.onDeleteTimeout();
                    }
                }
            }).delay(1500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    if (null != callback) {
                        // Local files go first. App data is cleared only if they were deleted;
                        // otherwise -1008 is reported and app data is kept.
                        if(callback.deleteLocalFiles()) {
                            AppLogger.log("GDPR", "GDPRHelper 删除Android/data和data/data start");
                            cleanApplicationData();
                            AppLogger.log("GDPR", "GDPRHelper 删除Android/data和data/data end");
                            callback.onDeleteSuccess();
                        }else{
                            callback.onDeleteFailed(-1008);
                        }
                    }
                }
            });
        } else {
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    if (null != callback) {
                        callback.onDeleteFailed(code);
                    }
                }
            });
        }
    }

    private void initManager() {
        gdprManager = GdprManager.getInstance();
    }

    public static void gdprShown() {
        gdprManager.markShown();
    }

    public static int getNeedShow() {
        return gdprManager.getNeedShow();
    }

    public static void init(Context context, GdprParams gdprParams) {
        if (gdprParams == null) {
            throw new IllegalStateException("Params must be not null!");
        }
        // The application context is kept, so the static field does not hold an Activity.
        appContext = context.getApplicationContext();
        // gdprManager is already assigned by the static block, so setup can run here.
        gdprManager.setup(appContext, gdprParams);
        AppLogger.log("GDPR", "GDPRHelper setup end");
    }

    /**
     * The old-user flag here comes from the local Version table and is passed to the manager. The
     * no-argument isOldUser() asks gdprManager instead.
     */
    public static GdprParams initParams(Context context, int channelId) {
        AppLogger.log("GDPR", "check db start");
        boolean isOldUser = isOldUser(context);
        AppLogger.log("GDPR", "check db end");
        //初始化Gdpr参数
        GdprParams gdprParams = new GdprParams();
        gdprParams.setChannelId(channelId);
        // Debug and test modes are always off.
        gdprParams.setDebugMode(false);
        gdprParams.setOldUser(isOldUser);
        gdprParams.setTestMode(false);
        AppLogger.log("GDPR", "init Params end");
        return gdprParams;
    }

    /**
     * 新用户点击NO
     */
    public static void newUserDisAgree() {
        // The listener is null, so the result of this request is not observed.
        gdprManager.requestDisagree(null);
    }

    public static boolean isOldUser() {
        return gdprManager.isOldUser();
    }

    public static boolean isLocalEUCountry() {
        return gdprManager.isLocalEUCountry();
    }

    public static boolean isUserAgreeGDPR() {
        return gdprManager.isUserAgree();
    }

    public static void isNeedShow(GdprListeners.NeedShowCallback callback) {
        gdprManager.checkNeedShow(callback);
    }

    @SuppressLint("CheckResult")
    public static void userAgree(final UserAgreeCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String s) {
                if (null != callback) {
                    callback.onAgreeProgress();
                }

                gdprManager.userAgree();
                if (null != callback) {
                    callback.onAgreeStart();
                }

                AppLogger.log("GDPR", "GDPRHelper 开启广播/初始化sdk start");
                StaticAdReceivers.enableStaticAds(appContext);
                WowApplication.initMainProcess();
                AppLogger.log("GDPR", "GDPRHelper 开启广播/初始化sdk end");
            }
        }).delay(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                if (null != callback) {
                    callback.onAgreeDone();
                }
            }
        });
    }

    public interface UserAgreeCallback {
        void onAgreeStart();
        void onAgreeProgress();
        void onAgreeDone();
    }


    /**
     * Any row in the Version table marks an old user. A null or empty list means a new user.
     */
    public static boolean isOldUser(Context context) {
        List<Version> list = DBManager.getInstance().getDaoSession().getVersionDao().loadAll();
        if (list != null && !list.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
    static{
        // Runs after INSTANCE is built. gdprManager has no field initializer, so the value set
        // here is kept and is in place before any static method can run.
        INSTANCE.initManager();
    }
}
