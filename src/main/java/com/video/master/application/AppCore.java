/*
 * Holds the main process's preference, language and version helpers and runs their start-up once,
 * off the main thread. WowApplication calls init and then startInit; startInit loads preferences
 * and language and checks stored versions on an IO thread, then on the main thread marks the core
 * ready, posts MainReadyEvent and runs any task queued through runWhenReady. getInstance returns
 * null until init has run.
 */
package com.video.master.application;

import android.content.Context;

import com.video.master.abtest.ABTest;
import com.video.master.application.event.MainReadyEvent;
import com.video.master.language.LanguageHelper;
import com.video.master.preference.ABTestManager;

import io.reactivex.functions.Consumer;

public class AppCore {
    /**
     * One slot only: a second runWhenReady call before readiness replaces the first task, which
     * then never runs.
     */
    private static Runnable pendingRunnable;
    private static AppCore instance;

    private Context appContext;
    private final LanguageHelper languageManager;
    private final ABTestManager prefs;
    private boolean initialized = false;

    private final VersionManager versionManager;
    private boolean initStarted;

    private AppCore(Context context) {
        appContext = context.getApplicationContext();
        prefs = new ABTestManager(appContext);
        languageManager = new LanguageHelper(appContext);

        // These singletons are set up before VersionManager is built, because its constructor
        // takes the version table from DBManager.
        ABTest.initSingleton(appContext);
        DBManager.initSingleton(appContext);

        this.versionManager = new VersionManager(appContext, prefs);
    }

    public static void runWhenReady(Runnable runnable) {
        // Before readiness the task is held for onAppReady; after it, the task runs at once on the
        // caller's thread, with exceptions printed rather than thrown.
        if (getInstance() == null || !getInstance().initialized) {
            pendingRunnable = runnable;
            return;
        }
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppCore getInstance() {
        return instance;
    }

    static void init(Context context) {
        instance = new AppCore(context);
    }

    private void onAppReady() {
        initialized = true;
        EventBusHelper.postEvent(new MainReadyEvent());
        // 执行完成后删除
        if (pendingRunnable != null) {
            try {
                pendingRunnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingRunnable = null;
        }
    }

    private void initManagers() {
        // Preferences are loaded before checkVersion, which reads and writes flags through this
        // same object.
        prefs.loadPrefs();
        prefs.initCache();
        languageManager.loadLanguage();
        languageManager.refresh();
        // 版本更新检测
        versionManager.checkVersion();
        versionManager.getAllVersions();
    }

    /** The application context that the core was made with. */
    public Context getGlobal() {
        return appContext;
    }

    public LanguageHelper getLanguageManager() {
        return languageManager;
    }


    public ABTestManager getPrefs() {
        return prefs;
    }

    public ABTestManager getPreferences() {
        return prefs;
    }

    public int getVersionCode() {
        // Lowest version code in the version table, or 0 when it is empty, not the installed
        // version.
        return versionManager.getMinStoredVersion();
    }

    public boolean isReady() {
        return initialized;
    }

    void startInit() {
        if (initStarted) return;
        initStarted = true;
        // One item flows through: doOnNext runs initManagers on an IO thread, then observeOn hands
        // it to the main thread for onAppReady. If initManagers throws, onAppReady is never
        // reached and isReady stays false.
        io.reactivex.Flowable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String v) throws Exception {
                        initManagers();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String v) throws Exception {
                        onAppReady();
                    }
                });
    }
}
