/*
 * Application class that sets up each process by its name and forwards activity lifecycle
 * callbacks to ActivityLifecycleStats. attachBaseContext wraps the base resources for localization
 * and starts the daemon; onCreate stores the static instance, installs the crash handler, reads
 * the process name and then starts different components for the main process and the two service
 * processes. Static helpers expose the application and its current or system locale.
 */
package com.video.master.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.daemon.receiver.BootCompleteReceiver;
import com.cs.bd.daemon.util.ComponentUtils;
import com.video.master.reward.AdEventAfStat;
import com.video.master.reward.unlock.AdOverlayManager;
import com.video.master.debug.CrashHandler;
import com.video.master.function.ActivityLifecycleTracker;
import com.video.master.gdpr.GdprUtils;
import com.video.master.gdpr.StaticAdReceivers;
import com.video.master.homebanner.HomeBannerInit;
import com.video.master.language.resources.LocalizedResources;
import com.video.master.statistics.ga.GaInstallTracker;
import com.video.master.utils.ApkInfoUtils;
import com.video.master.utils.CountryUtils;

import java.io.File;
import java.util.Locale;

public class WowApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; the static getters return null before that.
     */
    private static Application application;
    private static boolean sInitialized = false;
    private LocalizedResources languageResources;
    /**
     * Compared with fixed names to pick which components start in this process.
     */
    private static String processName;

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Locale getCurrentLocale() {
        Configuration configuration = application.getResources().getConfiguration();
        Locale locale;
        // From Android N the configuration holds a locale list and the first entry is used; older
        // versions keep a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        // Falls back to the JVM default when the configured locale is missing or has no language.
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            return Locale.getDefault();
        }
        return locale;
    }

    public static Locale getSystemLocale(){
        // Reads the device-wide system configuration, not this app's wrapped resources.
        Resources res = Resources.getSystem();
        Configuration configuration = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }

    private void initForProcess() {
        // 主进程
        if (isMainProcess()) {
            BuyChannelApi.preInit(true, this);
            initMainProcess();
            registerActivityLifecycleCallbacks(ActivityLifecycleTracker.INSTANCE);
            registerActivityLifecycleCallbacks(AdOverlayManager.INSTANCE);
            // The consent screens' agree and delete steps use the GDPR manager and its context.
            GdprUtils.init(this, GdprUtils.initParams(this, 200));
            StaticAdReceivers.enableStaticAds(getApplication());
        }
        // 辅助进程
        if (isAssistProcess()) {
            DaemonAndStatsInit.initStatistics(this);
        }
        // 服务进程
        if (isIntellServiceProcess()) {
            DaemonAndStatsInit.initStatistics(this);
        }
    }

    private boolean isAssistProcess() {
        return "com.assist.ano.service".equals(processName);
    }

    private boolean isIntellServiceProcess() {
        return "com.video.master:com.cs.bd.service.IntellService".equals(processName);
    }

    public static boolean isMainProcess() {
        return "com.video.master".equals(processName);
    }
    public static void initMainProcess() {
        // Makes the main-process setup run at most once, even if this public method is called
        // again.
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        // The cast relies on onCreate having stored this class's instance before initForProcess
        // runs.
        WowApplication app = (WowApplication) getApplication();
        // 统计日志模块
        DaemonAndStatsInit.initStatistics(app);
        // app数据模块
        AppCore.init(app);
        // AppCore.init must come first since startInit is called on the instance it creates;
        // FunctionInitManager registers for MainReadyEvent right after.
        AppCore.getInstance().startInit();
        // 应用界面等功能运行模块
        FunctionInitManager.INSTANCE.init(app);
        HomeBannerInit.init();
        SubscribeGuideInit.INSTANCE.init(app);
        AdEventAfStat.INSTANCE.register();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context's resources; getResources returns this wrapper in place of the
        // default resources.
        languageResources = new LocalizedResources(base.getResources());
        super.attachBaseContext(base);
        ComponentUtils.updateComponentState(this, BootCompleteReceiver.class.getName());
        // The daemon starts here, before onCreate, in every process of the app.
        DaemonAndStatsInit.initDaemon(this);
    }

    @Override
    public Resources getResources() {
        return languageResources;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityLifecycleStats.getInstance().recordCreate();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityLifecycleStats.getInstance().recordStart();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activities are keyed by hashCode, and onActivityPaused passes the same value so
        // recordPause closes the same span.
        ActivityLifecycleStats.getInstance().recordResume(activity.hashCode());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityLifecycleStats.getInstance().recordPause(activity.hashCode());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycleStats.getInstance().recordStop();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ActivityLifecycleStats.getInstance().recordSaveState();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityLifecycleStats.getInstance().recordDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The wrapped resources take the new configuration first; the language manager is told
        // only in the main process and only once AppCore and its language manager exist.
        languageResources.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        if (!isMainProcess() || AppCore.getInstance() == null || AppCore.getInstance().getLanguageManager() == null) {
            return;
        }

        AppCore.getInstance().getLanguageManager().onConfigurationChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initForProcess, since initMainProcess and the ad receiver setup read
        // it through getApplication.
        application = this;
        try {
            // Crash logs go under the external cache dir; a setup failure is printed and start-up
            // continues.
            File file = new File(getExternalCacheDir(), "crash_logs");
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext(), file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        GaInstallTracker.init(this);

        // Read before initForProcess, whose process checks compare this name.
        processName = ApkInfoUtils.getProcessName(this.getApplicationContext());

        CountryUtils.getCountry();

        DBManager.initSingleton(this);

        initForProcess();
        // The app itself listens too, apart from the main-process trackers, so every process
        // counts its activity callbacks in ActivityLifecycleStats.
        registerActivityLifecycleCallbacks(this);
    }
}
