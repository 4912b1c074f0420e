/*
 * Fetches A/B test configurations, applies each result to preferences, the ad SDK or the event
 * bus, and holds back result uploads for a protection window after first launch. The onTaskDue
 * override and each BuyChannelEvent both lead to loadAbTestConfigs, which passes seven listeners
 * and seven parsers to AbTestManager.fetchAbTests. Each listener's applyResult goes through
 * handleUpload, which either allows the upload or stores the bean in the greenDAO upload-fix
 * table. handleUpload, scheduleFixUpload and uploadCachedBeans share the ab_test_need_upload_fix
 * flag and key_first_start_app_time, and clearing the flag ends the window for good.
 * markSessionStart sets the session timing that reportSessionStats consumes once.
 */
package com.video.master.abtest2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.video.adsdk.config.AdConfigBean;
import com.video.adsdk.config.AdConfigManager;
import com.video.master.abtest.config.AbTestGroup;
import com.video.master.abtest.config.AbTestParser;
import com.video.master.abtest.model.AbTestValue;
import com.video.master.abtest.model.EmptyHolder;
import com.video.master.abtest.parser.AdConfigParser;
import com.video.master.abtest.parser.ChartletParser;
import com.video.master.abtest.parser.MagicPenParser;
import com.video.master.abtest.parser.PlanParser;
import com.video.master.abtest.parser.PraiseConfigParser;
import com.video.master.abtest.parser.QuestionnaireParser;
import com.video.master.abtest.parser.SubscribeButtonParser;
import com.video.master.alarm.AlarmScheduler;
import com.video.master.application.AppCore;
import com.video.master.application.DBManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.buychannel.event.BuyChannelEvent;
import com.video.master.greendao.entity.ABTestUploadFixBean;
import com.video.master.greendao.gen.ABTestUploadFixBeanDao;
import com.video.master.preference.ABTestManager;
import com.video.master.remote.abtest.bean.AdConfigHolderBean;
import com.video.master.remote.abtest.bean.ChannelNameBean;
import com.video.master.remote.abtest.bean.ConfigBooleanBean;
import com.video.master.remote.abtest.bean.ConfigStringBean;
import com.video.master.remote.abtest.bean.ConfigStringBeanTwo;
import com.video.master.remote.abtest.bean.GpRateLockBean;
import com.video.master.remote.abtest.bean.SubscribeOppCfgBean;
import com.video.master.remote.dailyrecommend.RecommendAdPrefs;
import com.video.master.statistics.SubscribeStatReporter;
import com.video.master.subscribe.PayManager;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.log.DebugLog;

import app.ads.AdSdkInit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Ab Test服务
 *
 */

public class AbTestService2 extends AlarmScheduler {
    private static final String TAG = "AbTestService";

    /**
     * Lazily created singleton; the context given on the first getInstance call is the one used.
     */
    private static AbTestService2 instance;

    /**
     * Zero means no session has been started; markSessionStart sets it only once.
     */
    private long sessionStartTime;
    private long sessionEndTime;
    /**
     * Stays zero until reportSessionStats runs, which guards against reporting twice.
     */
    private long sessionDuration;

    /**
     * App preference store, read for the upload-fix flag and the first-start time.
     */
    private ABTestManager prefs2;
    private ABTestUploadFixBeanDao uploadFixDao;

    /**
     * Runs on the main looper and only reacts to code 2843, the same code scheduleFixUpload posts
     * and uploadCachedBeans removes.
     */
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 2843) {
                uploadCachedBeans();
            }
        }
    };

    /**
     * Stores the buy-channel name from the first config, writing only when it differs from the
     * saved value; a null group or empty list leaves the preference unchanged.
     */
    private AbTestManager.AbTestListener<ChannelNameBean> buyChannelCallback =
        new AbTestManager.AbTestListener<ChannelNameBean>() {

        @Override
        public boolean applyResult(String source, ABTestUploadFixBean fixBean) {
            return handleUpload(source, fixBean);
        }

        @Override
        public void onResult(AbTestGroup<ChannelNameBean> group) {
            if (null == group) {
                DebugLog.debug(TAG, "买量渠道:get HttpAbTestBean fail,may try once...");
                return;
            }

            List<ChannelNameBean> list = group.getCfgs();
            // Only the first entry of the group is used; later entries are ignored.
            if (null != list && list.size() > 0) {
                ChannelNameBean bean = list.get(0);
                ABTestManager prefs = AppCore.getInstance().getPrefs();
                String oldBuyChannel = prefs.getString("key_buy_user_channel", "");
                DebugLog.warn("FirebaseSdk", "之前的买量渠道：" + oldBuyChannel);
                DebugLog.warn("FirebaseSdk", "当前获取的abtest买量渠道:" + bean.getName());
                if (!oldBuyChannel.equals(bean.getName())) {
                    DebugLog.warn("FirebaseSdk", "两个渠道不同.1.取消之前的买量渠道订阅:" + oldBuyChannel + ";2.订阅abtest下发的买量渠道:" + bean.getName());
                    prefs.saveStringNow("key_buy_user_channel", bean.getName());
                }
            }
        }

        @Override
        public int getId() {
            return 254;
        }
    };

    /**
     * Saves the first config's enabled flag, then posts an AbTestValue carrying id 316 so
     * listeners can reread the preference.
     */
    private AbTestManager.AbTestListener<ConfigBooleanBean> questionnaireCallback =
        new AbTestManager.AbTestListener<ConfigBooleanBean>() {
        @Override
        public boolean applyResult(String source, ABTestUploadFixBean fixBean) {
            return handleUpload(source, fixBean);
        }

        @Override
        public void onResult(AbTestGroup<ConfigBooleanBean> group) {
            if (null == group) {
                DebugLog.debug(TAG, "问卷调查:get HttpAbTestBean fail,may try once...");
                return;
            }
            List<ConfigBooleanBean> list = group.getCfgs();
            if (null != list && list.size() > 0) {
                ConfigBooleanBean bean = list.get(0);
                ABTestManager prefs = AppCore.getInstance().getPrefs();
                prefs.saveBooleanNow("key_server_is_show_questionnare", bean.isEnabled());
                EventBusHelper.postEvent(new AbTestValue(getId()));
                DebugLog.info(TAG, "问卷调查是否展示:" + bean.isEnabled());
            }
        }

        @Override
        public int getId() {
            return 316;
        }
    };

    /**
     * The value is split on '*' into store and editor orders; a null group clears both preferences
     * to empty strings.
     */
    private AbTestManager.AbTestListener<ConfigStringBean> magicConfigCallback =
        new AbTestManager.AbTestListener<ConfigStringBean>() {
        @Override
        public boolean applyResult(String source, ABTestUploadFixBean fixBean) {
            return handleUpload(source, fixBean);
        }

        @Override
        public void onResult(AbTestGroup<ConfigStringBean> group) {
            if (null == group) {
                ABTestManager prefs = AppCore.getInstance().getPrefs();
                //素材商店
                prefs.saveStringNow("material_magic_cfg", "");
                //编辑页面
                prefs.saveStringNow("magic_effect_ab_cfg", "");
                DebugLog.debug(TAG, "魔术笔下发配置出错:get HttpAbTestBean fail,may try once...");
                return;
            }
            List<ConfigStringBean> list = group.getCfgs();
            if (null != list && list.size() > 0) {
                ConfigStringBean bean = list.get(0);
                ABTestManager prefs = AppCore.getInstance().getPrefs();
                // For example, "A*B" stores A under material_magic_cfg and B under
                // magic_effect_ab_cfg, while "A" alone writes only the first key and leaves the
                // second with its old value; parts after the second are ignored.
                String[] strValues = bean.getValue().split("\\*");
                for (int index = 0; index < strValues.length ; index++) {
                    if (index == 0) {
                        DebugLog.info(TAG, "魔术笔素材商店:" + strValues[index]);
                        prefs.saveStringNow("material_magic_cfg", strValues[index]);
                    } else if (index == 1) {
                        DebugLog.info(TAG, "魔术笔编辑页面:" + strValues[index]);
                        prefs.saveStringNow("magic_effect_ab_cfg", strValues[index]);
                    }
                }
                // Posted only after both preferences are written, so subscribers read the new
                // values.
                EventBusHelper.postEvent(new AbTestValue(getId()));
                DebugLog.info(TAG, "魔术笔AB顺序(素材商店*编辑页):" + bean.getValue());
            }
        }

        @Override
        public int getId() {
            return 406;
        }
    };

    /**
     * Same '*' split as the magic pen listener, but a null group clears only material_sticker_cfg
     * and leaves sticker_category_ab_cfg untouched.
     */
    private AbTestManager.AbTestListener<ConfigStringBeanTwo> stickerConfigCallback =
        new AbTestManager.AbTestListener<ConfigStringBeanTwo>() {
        @Override
        public boolean applyResult(String source, ABTestUploadFixBean fixBean) {
            return handleUpload(source, fixBean);
        }

        @Override
        public void onResult(AbTestGroup<ConfigStringBeanTwo> group) {
            if (null == group) {
                AppCore.getInstance().getPrefs()
                    .saveStringNow("material_sticker_cfg", "");
                DebugLog.debug(TAG, "素材商店贴图:get HttpAbTestBean fail,may try once...");
                return;
            }
            List<ConfigStringBeanTwo> list = group.getCfgs();
            if (null != list && list.size() > 0) {
                ConfigStringBeanTwo bean = list.get(0);
                ABTestManager prefs = AppCore.getInstance().getPrefs();
                String[] strValues = bean.getValue().split("\\*");
                for (int index = 0; index < strValues.length ; index++) {
                    if (index == 0) {
                        DebugLog.info(TAG, "贴图素材商店:" + strValues[index]);
                        prefs.saveStringNow("material_sticker_cfg", strValues[index]);
                    } else if (index == 1) {
                        DebugLog.info(TAG, "贴图编辑页面:" + strValues[index]);
                        prefs.saveStringNow("sticker_category_ab_cfg", strValues[index]);
                    }
                }
                EventBusHelper.postEvent(new AbTestValue(getId()));
                DebugLog.info(TAG, "贴图AB顺序(素材商店*编辑页):" + bean.getValue());
            }
        }

        @Override
        public int getId() {
            return 407;
        }
    };

    /**
     * A null group changes nothing, while an empty config list persists a default GpRateLockBean,
     * so its defaults replace any earlier setting.
     */
    private AbTestManager.AbTestListener<GpRateLockBean> ratingCallback =
        new AbTestManager.AbTestListener<GpRateLockBean>() {

        @Override
        public boolean applyResult(String source, ABTestUploadFixBean fixBean) {
            return handleUpload(source, fixBean);
        }

        @Override
        public void onResult(AbTestGroup<GpRateLockBean> group) {
            if (null != group) {
                // Assumes getCfgs() is non-null whenever the group is non-null.
                GpRateLockBean gpRateBean = (group.getCfgs().size() > 0) ?
                    group.getCfgs().get(0) : new GpRateLockBean();
                DebugLog.debug(TAG, "gp 评分解锁开关=" + gpRateBean.getSwitchOpen());
                gpRateBean.persistSwitch();
            }
        }

        @Override
        public int getId() {
            return 689;
        }
    };

    /**
     * As with the rating listener, an empty config list still persists a default bean; only a null
     * group skips persistence.
     */
    private AbTestManager.AbTestListener<SubscribeOppCfgBean> subscribeTimingCallback =
        new AbTestManager.AbTestListener<SubscribeOppCfgBean>() {

        @Override
        public boolean applyResult(String source, ABTestUploadFixBean fixBean) {
            return handleUpload(source, fixBean);
        }

        @Override
        public void onResult(AbTestGroup<SubscribeOppCfgBean> group) {
            if (null != group) {
                SubscribeOppCfgBean cfgBean = (group.getCfgs().size() > 0) ?
                    group.getCfgs().get(0) : new SubscribeOppCfgBean();
                if (group.getCfgs().size() > 0) {
                    DebugLog.debug(TAG, "订阅时机: CfgBean: " + cfgBean);
                } else {
                    DebugLog.debug(TAG, "订阅时机: 获取到的ab配置为空");
                }
                cfgBean.persistItem();
            } else {
                DebugLog.debug(TAG, "订阅时机: get HttpAbTestBean fail,may try once...");
            }
        }

        @Override
        public int getId() {
            return 695;
        }
    };

    /**
     * Replaces the ad SDK's ad configs with every entry in the group, in list order.
     */
    private AbTestManager.AbTestListener<AdConfigHolderBean> adConfigCallback =
        new AbTestManager.AbTestListener<AdConfigHolderBean>() {

        @Override
        public boolean applyResult(String source, ABTestUploadFixBean fixBean) {
            return handleUpload(source, fixBean);
        }

        @Override
        public void onResult(AbTestGroup<AdConfigHolderBean> group) {
            if (null != group) {
                DebugLog.debug(TAG, "通用广告配置AB:" + group.getCfgs());
                List<AdConfigBean> adConfigs = new ArrayList<>();
                for (AdConfigHolderBean bean : group.getCfgs()) {
                    adConfigs.add(bean.adConfig);
                }

                AdSdkInit.INSTANCE.setAdConfigs(adConfigs);

                // Sticky, so subscribers that register later still receive the notice that configs
                // were applied.
                EventBusHelper.getBus().postSticky(new EmptyHolder());
            } else {
                DebugLog.debug(TAG, "通用广告配置AB获取失败...");
                // Reports failure through the ad config LiveData, leaving the SDK's current
                // configs in place.
                AdConfigManager.INSTANCE.getConfigLiveData().postValue(false);
            }
        }

        @Override
        public int getId() {
            return 1031;
        }
    };

    private AbTestService2(Context context) {
        // Passes the last-update preference key, the alarm action and 28800000 ms (eight hours) to
        // AlarmScheduler.
        super(context, "ab_test_service_last_update_time",
                "com.video.master.remote.abtest.ACTION_AB_TEST_SERVICE_UPDATE_ALARM", 28800000L);

        setTag("AbTestTimer");

        // Must run in the constructor: it loads the preference and DAO that handleUpload and
        // isInProtectionWindow use.
        init();
    }

    /**
     * Returns true to let the upload go ahead, false after caching the bean; every listener's
     * applyResult delegates here.
     */
    private boolean handleUpload(String source, ABTestUploadFixBean fixBean) {
        // Outside the window, for example eight minutes after first start or once the flag is
        // cleared, uploads go ahead at once.
        if (!isInProtectionWindow()) {
            DebugLog.info(TAG, "立刻上传：非保护时间内");
            return true;
        } else if (!TextUtils.isEmpty(source)
                && !source.equals(TimeUtils.getUtmSource(context))) {
            // Inside the window, a non-empty source different from the stored UTM source allows an
            // immediate upload, and any cached copy of the same bean is deleted so
            // uploadCachedBeans will not report it again.
            if (uploadFixDao.hasKey(fixBean)) {
                uploadFixDao.delete(fixBean);
            }
            DebugLog.info(TAG, "立刻上传：保护时间内，UTM Source非空 : " + source);
            return true;
        } else {
            DebugLog.info(TAG, "缓存上传的数据：" + fixBean.toString());
            // Otherwise the bean is cached; insertOrReplace keeps one row per key, so a repeat
            // result overwrites the earlier one.
            uploadFixDao.insertOrReplace(fixBean);
            return false;
        }
    }

    /**
     * Not synchronized, so the first call should come from a single thread.
     */
    public static AbTestService2 getInstance(Context context) {
        if (null == instance) {
            instance = new AbTestService2(context);
        }
        return instance;
    }

    /**
     * Settles any retention reports left pending from an earlier run, depending on how long ago
     * the app first started.
     */
    private void scheduleFixUpload() {
        if (!prefs2.getBoolean("ab_test_need_upload_fix", true)) {
            DebugLog.info(TAG, "不需要做留存上传修正保护");
            return;
        }

        long now = System.currentTimeMillis();
        // With no stored first-start time, now is used, so delta is 0 and the full 300000 ms delay
        // is scheduled.
        long firstTime = prefs2.getLong("key_first_start_app_time", now);
        long delta = now - firstTime;

        // Example: first start 120000 ms ago gives a delay of 300000 - 120000 = 180000 ms, so the
        // cached beans upload exactly when the window closes.
        if (delta < 300000L) {
            DebugLog.warn(TAG, "在留存上传修正时间内，则定时准备上传");
            uploadHandler.sendEmptyMessageDelayed(2843,
                                            firstTime + 300000L - now);
        } else if (delta < 7200000L) {
            DebugLog.warn(TAG, "首次启动至今2个小时，但没有上传成功，立刻上传");
            uploadCachedBeans();
        }
    }

    private void init() {
        prefs2 = AppCore.getInstance().getPrefs();
        uploadFixDao = DBManager.getInstance().getDaoSession().getABTestUploadFixBeanDao();
        EventBusHelper.register(this);
        // Runs after prefs2 and uploadFixDao are assigned, since it reads the former and may
        // trigger an upload through the latter.
        scheduleFixUpload();
    }

    /**
     * True only while the flag is set and less than 300000 ms have passed since first start.
     */
    private boolean isInProtectionWindow() {
        if (!prefs2.getBoolean("ab_test_need_upload_fix", true)) {
            return false;
        }

        long now = System.currentTimeMillis();
        long firstTime = prefs2.getLong("key_first_start_app_time", now);
        return now - firstTime < 300000L;
    }

    /**
     * Both arrays list their seven entries in the same order, one parser per listener, so an
     * addition needs a matching entry in each.
     */
    private void loadAbTestConfigs() {
        AbTestManager.AbTestListener<?>[] callbacks = new AbTestManager.AbTestListener<?>[] {
            buyChannelCallback,
            questionnaireCallback,
            magicConfigCallback,
            stickerConfigCallback,
            ratingCallback,
            subscribeTimingCallback,
            adConfigCallback
        };

        AbTestParser<?>[] parsers = new AbTestParser<?>[] {
            new PlanParser(),
            new QuestionnaireParser(),
            new MagicPenParser(),
            new ChartletParser(),
            new PraiseConfigParser(),
            new SubscribeButtonParser(),
            new AdConfigParser()
        };

        AbTestManager.fetchAbTests(context, callbacks, parsers);

        DebugLog.debug(TAG, "CallBack size:" + callbacks.length
            + ", parsers size:" + parsers.length);
    }

    /**
     * Removing message 2843 first stops the delayed handler from reporting the same beans a second
     * time.
     */
    private void uploadCachedBeans() {
        uploadHandler.removeMessages(2843);
        List<ABTestUploadFixBean> fixBeans = uploadFixDao.loadAll();
        for (ABTestUploadFixBean fixBean : fixBeans) {
            // Rows are read but not deleted here; after the flag is cleared, isInProtectionWindow
            // and scheduleFixUpload no longer consult them.
            AbTestManager.reportRetention(context, fixBean);
        }
        // Clearing the flag closes the protection window for all later calls.
        prefs2.saveBooleanNow("ab_test_need_upload_fix", false);
    }

    @Override
    public void onTaskDue() {
        DebugLog.warn(TAG, "延迟10s执行业务");
        // The load is posted to the main thread 10000 ms after the task becomes due.
        ThreadUtils.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.warn(TAG, "开始执行业务");
                // Marks the recommend-ad config as failed before the new fetch starts, so that
                // state holds until a later load succeeds.
                RecommendAdPrefs.markLoadConfigFailed();
                loadAbTestConfigs();
            }
        }, 10000);
    }

    public long getSessionDuration() {
        return sessionDuration;
    }

    public long getSessionEndTime() {
        return sessionEndTime;
    }

    /**
     * Re-fetches all configurations once the buy-channel check completes, independently of the
     * alarm schedule.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BuyChannelEvent buyChannelEvent) {
        DebugLog.warn(TAG, "接收到买量用户检测完毕广播, 重新获取AB Test服务器配置");
        loadAbTestConfigs();
    }

    /**
     * Computes the duration and sends the reports only once per session, and only after
     * markSessionStart.
     */
    public void reportSessionStats() {
        // Example: start at 1000 and end at 6000 gives a duration of 5000, which blocks any later
        // call.
        if (sessionStartTime > 0 && sessionDuration == 0) {
            sessionEndTime = System.currentTimeMillis();
            sessionDuration = sessionEndTime - sessionStartTime;
            // The two subscription A/B reports are skipped on first open; the full-time report is
            // always sent.
            if (!PayManager.isFirstOpen()) {
                SubscribeStatReporter.reportSubAbSuccess(context);
                SubscribeStatReporter.reportSubAb(context);
            }

            SubscribeStatReporter.reportSubAbFullTime(context);
        }
    }

    /**
     * Later calls keep the first start time, so the session measures from the earliest mark.
     */
    public void markSessionStart() {
        if (sessionStartTime == 0) {
            sessionStartTime = System.currentTimeMillis();
        }
    }
}
