/*
 * Coordinates remote A/B-test fetches for the ad configuration and the subscription style, and
 * applies their results on return. The app-wide instance fetches the subscription config on first
 * launch, refetches it every eight hours, and retries it when connectivity returns after a failed
 * attempt. A buy-channel event triggers both fetches. During the first five minutes after first
 * launch, upload records for a result may be cached in the database instead of being sent at once,
 * depending on the channel source.
 */
package com.video.master.abtest2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.ads.AdSdkInit;
import com.cs.bd.buychannel.BuyChannelApi;
import com.video.adsdk.config.AdConfigBean;
import com.video.adsdk.config.AdConfigManager;
import com.video.master.abtest.config.AbTestGroup;
import com.video.master.abtest.config.AbTestParser;
import com.video.master.abtest.model.EmptyHolder;
import com.video.master.abtest.parser.AdConfigParser;
import com.video.master.abtest.parser.SubscribeConfigParser;
import com.video.master.application.AppCore;
import com.video.master.application.DBManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.buychannel.event.BuyChannelEvent;
import com.video.master.greendao.entity.ABTestUploadFixBean;
import com.video.master.greendao.gen.ABTestUploadFixBeanDao;
import com.video.master.preference.ABTestManager;
import com.video.master.remote.abtest.bean.AdConfigHolderBean;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;
import com.video.master.remote.abtest.event.AbTestUpdateEvent;
import com.video.master.schedule.PeriodicTask;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.SubscribeReporter;
import com.video.master.subscribe.SubscribeStyleManager;
import com.video.master.utils.CountryUtils;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ABTest总控
 */
public class AbTestService {
    /**
     * Holds the context passed to the first getInstance call; later calls return this instance and
     * ignore their argument.
     */
    @SuppressLint("StaticFieldLeak")
    private static AbTestService sInstance;
    public static int abVersion = 1;
    public static long lastCheckTime;
    public static int sStatus;
    private Context context;
    private ABTestManager prefs;


    // 定时任务
    private PeriodicTask periodicTask = new PeriodicTask(8 * DateUtils.HOUR_IN_MILLIS, "key_subscribe_video_task") {
        @Override
        public void run() {
            periodicTask.markRun();
            // 首次获取之后的周期性补充获取
            int time = prefs.getInt("premium_16", 0);
            if (time > 0) {
                updateSubscribeAb();
            }
            prefs.saveIntNow("premium_16", time + 1);
        }
    };
    /**
     * Set when a subscription fetch returns no result; the handler clears it and retries once the
     * network is available.
     */
    private boolean pendingUpdate;

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the service has no context are ignored.
            if (AbTestService.this.context == null) {
                return;
            }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The main-looper handler decides whether a retry is needed, so the pendingUpdate
                // check and the retry run on the main thread.
                handler.sendEmptyMessage(0);
            }
        }
    }

    // 处理消息检查网络连接状态
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 有待更新且网络可用时重试
            if (pendingUpdate && NetworkUtils2.isNetworkAvailable(context)) {
                // The flag is cleared before retrying, so further connectivity broadcasts don't
                // start duplicate fetches while this one is outstanding; a new failure sets it
                // again.
                pendingUpdate = false;
                updateSubscribeAb();
            }
        }
    };

    /**
     * Registration comes before init so BuyChannelEvent subscriptions are active from
     * construction.
     */
    private AbTestService(Context context) {
        this.context = context;
        EventBusHelper.register(this);
        init();
    }

    public static AbTestService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AbTestService(context);
        }
        return sInstance;
    }

    // 记录第一次启动时间
    private long firstStartTime;

    private void init() {
        prefs = AppCore.getInstance().getPrefs();

        // Written once and reused on later launches, so the protection window and reported
        // durations are measured from the first launch ever.
        firstStartTime = prefs.getLong("first_start_time", 0);
        if (firstStartTime == 0) {
            firstStartTime = System.currentTimeMillis();
            prefs.saveLongNow("first_start_time", firstStartTime);
        }

        abTestUploadFixDao = DBManager.getInstance().getDaoSession().getABTestUploadFixBeanDao();

        // 首次获取ab配置
        if (prefs.getInt("premium_16", 0) == 0) {
            // lastCheckTime is set only on this first-fetch path.
            lastCheckTime = System.currentTimeMillis();
            CountryUtils.getCountry();
            updateSubscribeAb();
        }

        periodicTask.schedule();

        // 注册网络状态广播
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Not unregistered here; the receiver lives as long as the context.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Results arrive in generalAdCallback.
     */
    public void updateGeneralAb() {
        AbTestManager.AbTestListener[] listeners = {generalAdCallback};
        AbTestParser[] parsers = {new AdConfigParser()};
        AbTestManager.fetchAbTests(context, listeners, parsers);
    }

    private ABTestUploadFixBeanDao abTestUploadFixDao;
    private long subscribeRequestTime;

    // 是否处于首次启动后的保护时间内
    private boolean isWithinProtectionWindow() {
        // When "ab_test_need_upload_fix" is false, the window check is skipped entirely. When the
        // key is missing it defaults to true.
        boolean needUploadFix = prefs.getBoolean("ab_test_need_upload_fix", true);
        if (!needUploadFix) {
            return false;
        } else {
            long current = System.currentTimeMillis();
            // Uses the stored "key_first_start_app_time" if present, otherwise the first start
            // time recorded by init.
            long firstStartTime = prefs.getLong("key_first_start_app_time", this.firstStartTime);
            // 与第一次启动时间比较
            if (current - firstStartTime >= 300000) {// 300 * 1000
                return false;
            } else {
                return true;
            }
        }
    }

    // 是否需要缓存
    private boolean cacheOrUploadFix(String utmSource, ABTestUploadFixBean bean) {
        if (!isWithinProtectionWindow()) {
            DebugLog.info("AbTestService", "立刻上传：非保护时间内");
            return true;
        }
        if (!TextUtils.isEmpty(utmSource) && !utmSource.equals(TimeUtils.getUtmSource(context))) {
            if (abTestUploadFixDao.hasKey(bean)) {
                abTestUploadFixDao.delete(bean);
            }
            DebugLog.info("AbTestService", "立刻上传：保护时间内，UTM Source非空 : " + utmSource);
            return true;
        }
        DebugLog.info("AbTestService", "缓存上传的数据：" + bean.toString());
        abTestUploadFixDao.insertOrReplace(bean);
        return false;
    }

    // 通用广告配置
    private AbTestManager.AbTestListener<AdConfigHolderBean> generalAdCallback = new AbTestManager.AbTestListener<AdConfigHolderBean>() {

        @Override
        public int getId() {
            return 1031;
        }

        @Override
        public boolean applyResult(String info, ABTestUploadFixBean bean) {
            // For this listener, info is used as the UTM source.
            return cacheOrUploadFix(info, bean);
        }

        @Override
        public void onResult(AbTestGroup<AdConfigHolderBean> result) {
            // 广告配置，不为空即成功
            if (result != null) {
                DebugLog.debug("AbTestService", "通用广告配置AB:" + result.getCfgs());
                List<AdConfigBean> configList = new ArrayList<>();
                // Only each holder's adConfig is passed on to the ad SDK. An empty group yields an
                // empty list.
                for (AdConfigHolderBean bean : result.getCfgs()) {
                    configList.add(bean.adConfig);
                }
                AdSdkInit.INSTANCE.setAdConfigs(configList);
                EventBusHelper.unregister(new EmptyHolder());
            } else {
                DebugLog.debug("AbTestService", "通用广告配置AB获取失败...");
                // Posting false tells observers of the config live data that the fetch failed.
                AdConfigManager.INSTANCE.getConfigLiveData().postValue(false);
            }
        }
    };

    //订阅配置
    private AbTestManager.AbTestListener<SubscribeStyleCfgBean> subscribeCallback = new AbTestManager.AbTestListener<SubscribeStyleCfgBean>() {
        @Override
        public int getId() {
            return 702;
        }

        @Override
        public boolean applyResult(String info, ABTestUploadFixBean bean) {
            // The source compared is the buy channel, not the info argument.
            String utmSource = BuyChannelInfo.getInstance().getChannel();
            return cacheOrUploadFix(utmSource, bean);
        }

        @Override
        public void onResult(AbTestGroup<SubscribeStyleCfgBean> result) {
            if (result != null) {
                SubscribeStyleCfgBean cfgBean;
                if (result.getCfgs().size() > 0) {
                    // Only the first config is applied. An empty group applies a default
                    // SubscribeStyleCfgBean.
                    cfgBean = result.getCfgs().get(0);
                } else {
                    cfgBean = new SubscribeStyleCfgBean();
                }
                DebugLog.debug("AbTestService", "cfgBean:" + cfgBean.toString());
                cfgBean.applyToRemoteConfig();

                // Records "1" for a first open and "2" otherwise.
                StatisticsTools.uploadEventField("t000_ab_702", PayManager.isFirstOpen() ? "1" : "2");
            } else {
                DebugLog.debug("AbTestService", "Wonder Editor订阅方案:get HttpAbTestBean fail,may try once...");
                SubscribeStyleManager.INSTANCE.getConfigObservable().postValue(false);
                // The retry happens on the next connectivity broadcast that finds the network
                // available.
                pendingUpdate = true;
            }

            // Elapsed seconds are computed with integer division. A request at 10000 ms with a
            // result at 13500 ms reports 3.
            SubscribeReporter.reportAbSuccess((System.currentTimeMillis() - subscribeRequestTime) / DateUtils.SECOND_IN_MILLIS,
                    result != null);

            // ABTest更新结束
            EventBusHelper.postEvent(new AbTestUpdateEvent());
        }
    };

    /**
     * ab 测试更新
     */
    public void updateSubscribeAb() {
        DebugLog.warn("ABT ", " ABTestCenterUpdate : updateSubscribeAb");
        // The fetch happens only when the buy channel bean's isChannelKnown() is true. Otherwise nothing is
        // requested and no callback fires.
        if (BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).isChannelKnown()) {
            AbTestManager.AbTestListener[] listener = {subscribeCallback};
            AbTestParser[] parsers = new AbTestParser[] {new SubscribeConfigParser()};

            AbTestService2.getInstance(context).markSessionStart();

            // Recorded just before the fetch so the duration reported in subscribeCallback covers
            // the request.
            subscribeRequestTime = System.currentTimeMillis();

            AbTestManager.fetchAbTests(context, listener, parsers);
        }
    }

    /**
     * 购买渠道信息获取成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BuyChannelEvent event) {
        DebugLog.warn("ABT ", " ABTestCenterUpdate : 买量已取到");

        long changeCount = prefs.getLong("buy_change_times", 0);
        changeCount++;
        prefs.saveLongNow("buy_change_times", changeCount);

        // Seconds since first launch, truncated and cast to int.
        int duration = (int) ((System.currentTimeMillis() - firstStartTime) / 1000);
        SubscribeReporter.reportSubSuccessTime(duration, changeCount,
                BuyChannelInfo.getInstance().getChannelType());

        // The ad config is requested first; the subscription fetch still depends on the channel
        // being known.
        updateGeneralAb();

        updateSubscribeAb();
    }

}
