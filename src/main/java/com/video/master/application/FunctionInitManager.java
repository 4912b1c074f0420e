/*
 * Starts the app's feature SDKs in two stages on a single enum instance. init registers with the
 * event bus and starts alarms, A/B tests, subscription, billing, ads and art-filter categories at
 * once; the remaining work waits for MainReadyEvent and then for either an agreed privacy check or
 * a PolicyPlaceholder event, and runs once.
 */
package com.video.master.application;

import android.app.Application;

import app.ads.AdSdkInit;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.R;
import com.video.master.abtest2.AbTestService;
import com.video.master.abtest2.AbTestService2;
import com.video.master.buychannel.BuyChannelIntegrator;
import com.video.master.application.event.MainReadyEvent;
import com.video.master.function.edit.artfilter.ArtFilterConfigManager;
import com.video.master.policy.PolicyChecker;
import com.video.master.policy.holder.PolicyPlaceholder;
import com.video.master.receiver.ReceiverRegistrar;
import com.video.master.schedule.AlarmScheduler;
import com.video.master.statistics.StatisticsScheduler;
import com.video.master.statistics.UserInstallListTaskScheduler;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.SubscribeInitializer;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能组件的初始化.
 * 部分组件要在用户同意隐私政策后才初始化.
 */
public enum FunctionInitManager {
    INSTANCE;

    private Application application;
    // 已收到 MainReadyEvent
    private boolean mainReady = false;
    // 已收到 PolicyPlaceholder 事件
    private boolean payReady = false;
    // 延迟初始化已执行
    private boolean uiInited = false;

    /**
     * 功能组件的初始化
     */
    public void init(Application application) {
        // When called from initMainProcess during onCreate on the main thread, this registration
        // comes before AppCore's MainReadyEvent, which is delivered through the main thread
        // afterwards.
        EventBusHelper.register(this);
        this.application = application;
        initSdks();
    }

    /**
     * These start without waiting for the privacy condition, unlike the work in initUiAndCrash.
     */
    private void initSdks() {
        //报警器
        AlarmScheduler.init(application);
        // a/b 测试
        AbTestService.getInstance(application);
        // 订阅流程
        SubscribeInitializer.INSTANCE.ensureInitialized();
        // 支付
        PayManager.INSTANCE.setupBilling();
        // 广告
        AdSdkInit.init(application, AdRouteBridge.INSTANCE);
        ArtFilterConfigManager.getInstance().fetchCategories();
    }

    // 收到 MainReadyEvent：隐私政策已同意或已收到 PolicyPlaceholder 事件时才做延迟初始化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MainReadyEvent event) {
        mainReady = true;
        // Runs on every MainReadyEvent, whether or not the privacy condition below holds.
        initDeferredSdks();
        // If the user already agreed, MainReadyEvent alone is enough; otherwise whichever of the
        // two events comes second triggers initUiAndCrash. Both handlers run on the main thread.
        if (PolicyChecker.isUserAgreed() || payReady) {
            initUiAndCrash();
        }
    }

    // 收到 PolicyPlaceholder 事件：MainReadyEvent 已到达时做延迟初始化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PolicyPlaceholder event) {
        payReady = true;
        if (mainReady) {
            initUiAndCrash();
        }
    }

    // 延迟初始化
    private void initUiAndCrash() {
        if (uiInited) {
            return;
        }
        // The flag is set before the work, so a later trigger returns at once and a step that
        // throws is not retried.
        uiInited = true;
        AbTestService2.getInstance(application);
        ReceiverRegistrar.register(application); //注册广播
        new StatisticsScheduler(application);
        UserInstallListTaskScheduler.getInstance(application);
        FirebaseInit.init(application);
        ViewPump.Builder builder = ViewPump.builder();
        // The default font path comes from a string resource and per-view fonts from the fontPath
        // attribute.
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath(application.getResources().getString(R.string.font_current_style))
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());
        // Crash collection is switched on only here, after the privacy condition has been met.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    private void initDeferredSdks() {
        BuyChannelIntegrator.init(application);
    }

}
