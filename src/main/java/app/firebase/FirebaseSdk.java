/*
 * Sets up push messaging for the app's main process and wraps topic subscription, token lookup and
 * message event reporting. init runs in a fixed order: it stores the context, starts the statistic
 * scheduler, subscribes the default topics once, reports a changed token, switches the version
 * topic after an upgrade, starts a background thread for ConfigStore and AdEventReporter, and
 * finally switches the country topic once. Preferences carry state across launches: a
 * default-topic flag, the last version code under "verisoncode", the saved token and a one-time
 * country flag. statsEnabled gates the StatisticsApi reports, while Protocol27 and Protocol28
 * reports are sent regardless.
 */
package app.firebase;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppUtils2;
import app.util.CacheKeys;
import app.util.FirebaseLogger;
import app.util.ListJoiner;
import app.util.PreferencesManager;
import app.util.StatisticsApi;

import com.base.http.AdEventReporter;
import com.base.firebasesdk.firebase.callback.ResultCallback;
import com.base.firebasesdk.statistic.Protocol27Reporter;
import com.base.firebasesdk.statistic.Protocol28Reporter;
import com.base.firebasesdk.statistic.StatisticAlarmScheduler;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FirebaseSdk 初始化类
 */
public class FirebaseSdk {

    public static boolean enabled = true;
    /**
     * Off by default. While it is false, the StatisticsApi reports for received and clicked
     * messages, token changes and version-topic changes are skipped.
     */
    public static boolean statsEnabled = false;
    /**
     * Set by init only in the main-process branch; getContext throws while this is still null.
     */
    public static Context appContext;
    public static String defaultTopic = "";
    /** The push channel; empty means the manifest meta-data "base_firebase_channel". */
    public static String FirebaseChannel = "";
    /**
     * Becomes true only when init reaches the main-process branch; nothing in this class sets it
     * back to false.
     */
    public static boolean initialized = false;

    /**
     * Runs config and ad-reporter setup off the calling thread, so init returns before this work
     * finishes. Any exception is logged and swallowed, including the IllegalArgumentException that
     * ConfigStore.init throws for a missing or unreadable config.
     */
    private static void startAsyncInit(final Context context) {
        // 创建一个新的线程来执行异步任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 存在该调试目录时打开日志
                    if (AppUtils2.isFileExisting(Environment.getExternalStorageDirectory() + "/firebasesdk")) {
                        FirebaseLogger.setDebugEnabled(true);
                    }
                    ConfigStore.init(context);
                    AdEventReporter.init(context);
                } catch (Exception e) {
                    FirebaseLogger.logError("异步初始化异常：" + e);
                }
            }
        }).start();
    }

    private static void reportStartup(Context context) {
        StatisticAlarmScheduler scheduler = StatisticAlarmScheduler.getInstance(context);
        scheduler.start();
    }

    /**
     * Subscribes the channel, country, language, version, "All" and GMT timezone topics. Names
     * that fail the topic pattern are only logged, but all six names are still joined and stored
     * under defaultTopicKey. Setting defaultSubscribeTopic at the end keeps init from calling this
     * again.
     */
    public static void subscribeDefaultTopics(Context context) {
        if (context == null) {
            return;
        }
        List<String> defaultList = new ArrayList<>();
        // 订阅渠道主题
        subscribeTopicInternal(CacheKeys.channelKey(context));
        defaultList.add(CacheKeys.channelKey(context));
        // 订阅国家主题
        subscribeTopicInternal(CacheKeys.countryKey(context));
        defaultList.add(CacheKeys.countryKey(context));
        // 订阅语言主题
        subscribeTopicInternal(CacheKeys.languageKey(context));
        defaultList.add(CacheKeys.languageKey(context));
        // 订阅版本主题
        subscribeTopicInternal(CacheKeys.versionKey(context));
        defaultList.add(CacheKeys.versionKey(context));

        // Stores the current version code. handleVersionChange, which init calls afterwards, then
        // finds the stored and current versions equal on a first run and switches no version
        // topic.
        PreferencesManager.getInstance(context).putInt2("verisoncode", com.base.http.util.AppInfo.getVersionCode(context));
        // 订阅全局主题
        subscribeTopicInternal("All");
        defaultList.add("All");
        // 订阅时区主题
        String gmtTimezoneKey = CacheKeys.gmtTimezoneKey();
        subscribeTopicInternal(gmtTimezoneKey);
        defaultList.add(gmtTimezoneKey);

        String defaultTopicStr = ListJoiner.join(defaultList);
        FirebaseLogger.logDebug(String.valueOf(defaultList));

        PreferencesManager.getInstance(context).putString2(PreferencesManager.defaultTopicKey, defaultTopicStr);
        PreferencesManager.getInstance(context).putBoolean2("defaultSubscribeTopic", true);

    }

    /**
     * 配置日志
     *
     * @param logSwitch false 关闭log，true 打开log
     */
    public static void setLogEnabled(boolean logSwitch) {
        // 在 SDK 内部打印日志
        FirebaseLogger.setDebugEnabled(logSwitch);
    }

    /**
     * 获取全局上下文
     */
    public static Context getContext() {
        if (appContext != null) {
            return appContext;
        } else {
            throw new IllegalArgumentException("FirebaseSdk should be init first");
        }

    }

    /**
     * 获取token
     */
    public static void fetchToken(TokenCallback callback) {
        // getToken() returns the push registration token. On failure the
        // callback receives null, so every TokenCallback must handle null.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {
                FirebaseLogger.logInfo("Token 获取成功 " + result);
                // The Task listeners fire after getToken completes, so fetchToken returns before
                // the callback runs.
                callback.onTokenReceived(result);
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                FirebaseLogger.logError("token 获取失败" + e.getMessage());
                callback.onTokenReceived(null);
            }
        });
    }

    /**
     * 初始化
     *
     * @param context 建议传入全局 Application 对象
     */
    public static void init(Application context) throws Exception {
        if (context == null) {
            com.base.firebasesdk.exception.ExceptionHelper.throwException("context can not be null");
            return;
        }
        // Only the process whose name equals the package name runs setup. Any other process of the
        // app skips everything and leaves appContext null and initialized false.
        if (AppUtils2.getProcessName(context).equals(context.getPackageName())) {
            initialized = true;
            appContext = context;
            reportStartup(context);
            // Default topics are subscribed only while this preference is false, and
            // subscribeDefaultTopics sets it to true.
            if (!PreferencesManager.getInstance(context).getBoolean("defaultSubscribeTopic", false)) {
                subscribeDefaultTopics(context);
            }
            //token变化
            reportTokenChange(context);
            //检测应用版本
            handleVersionChange(context);

            startAsyncInit(context);

            // Runs after the default topics were subscribed, so on a first launch the
            // defaultSubscribeTopic check inside handleCountryChange already passes.
            handleCountryChange(context);
        }
    }

    /**
     * 清除消息
     */
    public static void clearMessage(final Context context, final String messageId) {
        // Sends a Protocol27 firebase_clear event with an empty extra argument. A null context or
        // empty id is only logged, and nothing is sent.
        if (context == null || TextUtils.isEmpty(messageId)) {
            FirebaseLogger.logInfo("messageClearStatic的context和messageId 不能为空");
            return;
        }
        // 静态消息统计
        Protocol27Reporter.reportProtocol27(context, messageId, "firebase_clear", "");
    }

    /**
     * 到达统计
     */
    public static void reportReceived(final Context context, final String messageId) {
        // Unlike the other message events, a received message produces only a StatisticsApi
        // report, so nothing at all is sent while statsEnabled is false.
        if (context == null || TextUtils.isEmpty(messageId)) {
            FirebaseLogger.logInfo("reportReceived的context和messageId 不能为空");
            return;
        }
        if (statsEnabled)
            StatisticsApi.reportMessageReceived(context, messageId);
    }

    /**
     * 点击统计
     */
    public static void recordClick(final Context context, final String messageId) {
        // Sends two reports: the StatisticsApi click only when statsEnabled, and the Protocol27
        // firebase_click event always.
        if (context == null || TextUtils.isEmpty(messageId)) {
            FirebaseLogger.logInfo("messageStaticClick的context和messageId 不能为空");
            return;
        }
        if (statsEnabled)
            StatisticsApi.reportMessageClicked(context, messageId);
        Protocol27Reporter.reportProtocol27(context, messageId, "firebase_click", "");
        FirebaseLogger.logDebug("点击统计");
    }

    /**
     * 屏蔽
     */
    public static void recordDisable(final Context context, final String messageId) {
        // Reports firebase_disable through Protocol27 only; this event has no StatisticsApi
        // counterpart.
        if (context == null || TextUtils.isEmpty(messageId)) {
            FirebaseLogger.logInfo("messageForbiddenStatic的context和messageId 不能为空");
            return;
        }
        // 静态消息统计
        Protocol27Reporter.reportProtocol27(context, messageId, "firebase_disable", "");
    }

    /**
     * 展示统计
     */
    public static void recordShow(final Context context, final String messageId) {
        // Reports firebase_show through Protocol27 only, with an empty extra argument.
        if (context == null || TextUtils.isEmpty(messageId)) {
            FirebaseLogger.logInfo("messageShowStatic的context和messageId 不能为空");
            return;
        }
        Protocol27Reporter.reportProtocol27(context, messageId, "firebase_show", "");
    }

    /**
     * 订阅主题
     *
     * @param topic 主题
     */
    private static void subscribeTopicInternal(final String topic) {
        // 正则匹配[a-zA-Z0-9-_.~%]{1,900}
        Pattern pattern = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
        // matches() requires the whole topic to consist of characters from the class, with a
        // length of 1 to 900. For example, "All" is subscribed, while a topic containing a space
        // is only logged and skipped.
        Matcher matcher = pattern.matcher(topic);
        if (matcher.matches()) {
            FirebaseLogger.logInfo("订阅主题：" + topic);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } else {
            FirebaseLogger.logDebug("主题格式不匹配：" + topic);
        }
    }

    /**
     * 订阅主题
     *
     * @param fetchFromServer 为 true 时先校验后台主题列表
     */
    public static void subscribeToTopic(final Context context, final String topic, final boolean fetchFromServer, final ResultCallback callback) {
        // A null context returns silently without any callback. An empty or malformed topic fails
        // the callback instead, and the callback may be null throughout.
        if (context == null) {
            FirebaseLogger.logError("context be null");
            return;
        }
        if (TextUtils.isEmpty(topic)) {
            FirebaseLogger.logError("topic 为空");
            if (callback != null) {
                callback.onFailure(new Exception("topic be null"));
            }
            return;
        }
        // 正则匹配[a-zA-Z0-9-_.~%]{1,900}
        Pattern pattern = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
        Matcher matcher = pattern.matcher(topic);
        if (!matcher.matches()) {
            if (callback != null) {
                callback.onFailure(new Exception("topic does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}"));
            }
            return;
        }
        // With fetchFromServer set, subscribing is left to TopicSubscriber, which subscribes only
        // if the server's topic list contains this exact name.
        if (fetchFromServer) {
            StatisticsApi.fetchTopics(context, new TopicSubscriber(callback, context, topic));

        } else {
            // 直接订阅主题，不进行服务器校验
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            // Success is reported without waiting for the subscription Task to complete.
            if (callback != null) {
                callback.onSuccess("success");
            }
            // After a direct subscription, the token and topic are sent as a Protocol28 report; a
            // null token sends nothing.
            fetchToken(new TokenCallback() {
                @Override
                public void onTokenReceived(@Nullable String token) {

                    if (token != null) {
                        Protocol28Reporter.reportProtocol28(context, token, topic);
                    }
                }
            });
        }
    }

    /**
     * 退订主题
     *
     * @param topic 主题
     */
    private static void unsubscribeTopic(String topic) {
        // 正则匹配[a-zA-Z0-9-_.~%]{1,900}
        Pattern pattern = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
        // Uses the same pattern check as subscribeTopicInternal, so a name that could never have
        // been subscribed is not unsubscribed either.
        Matcher matcher = pattern.matcher(topic);
        if (matcher.matches()) {
            FirebaseLogger.logInfo("退阅主题：" + topic);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } else {
            FirebaseLogger.logDebug("主题格式不匹配：" + topic);
        }
    }

    /**
     * The body runs once per install, because updateCountrySubscribeKey is set to true even when
     * no topic was switched. It switches only after the default topics were subscribed and the
     * current country differs from the previous one. For example, with a previous country of US
     * and a different current one, the new country topic is subscribed and "country_US" is
     * unsubscribed. An exception before the flag is written leaves it unset, so the next launch
     * tries again.
     */
    private static void handleCountryChange(Application context) {
        try {
            // 只执行一次：国家变化时切换国家主题
            if (!PreferencesManager.getInstance(context).getBoolean(PreferencesManager.updateCountrySubscribeKey, false)) {
                if (PreferencesManager.getInstance(context).getBoolean("defaultSubscribeTopic", false)) {
                    if (!com.base.http.util.AppInfo.getCountry(context).equals(com.base.http.util.AppInfo.getPreviousCountry(context))) {
                        //订阅新国家主题
                        subscribeTopicInternal(CacheKeys.countryKey(context));
                        //退订旧的国家主题
                        unsubscribeTopic("country_" + com.base.http.util.AppInfo.getPreviousCountry(context));

                    }
                }
                PreferencesManager.getInstance(context).putBoolean2(PreferencesManager.updateCountrySubscribeKey, true);
            }
        } catch (Exception e) {
            FirebaseLogger.logError(e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Receives the push token, or null when fetching it failed.
     */
    public static interface TokenCallback {
        void onTokenReceived(@Nullable String token);
    }

    /**
     * Reports only when a token was saved before and differs from the current one; with no saved
     * token, nothing is sent. StatisticsApi gets the new token only when statsEnabled is true, and
     * Protocol28 gets it with an empty topic.
     */
    private static void reportTokenChange(final Context context) {
        if (context == null) {
            FirebaseLogger.logError("context be null");
            return;
        }
        fetchToken(new TokenCallback() {
            @Override
            public void onTokenReceived(@Nullable String token) {
                if (token == null) {
                    return;
                }
                String savedToken = PreferencesManager.getInstance(context).getString("token", "");
                if (!TextUtils.isEmpty(savedToken)
                        && !savedToken.equals(token)) {
                    //通知服务器
                    if (statsEnabled)
                        StatisticsApi.reportUserInfo(context, token);
                    if (context != null) {
                        Protocol28Reporter.reportProtocol28(context, token, "");
                    }
                    FirebaseLogger.logInfo("token 提交服务器");
                }
            }
        });

    }

    /**
     * Compares the stored version code with the current one. With a stored 5 and a current 6, it
     * unsubscribes version_5, reports version_5 with "2" when statsEnabled, subscribes version_6
     * and stores 6. A stored 0 means no version was saved yet, and the method returns without
     * writing anything.
     */
    private static void handleVersionChange(Context context) {
        if (PreferencesManager.getInstance(context).getInt("verisoncode", 0) == 0) {
            //不存在的情况下第一次运行，不需要做上述逻辑handle
            return;
        }
        int pr = PreferencesManager.getInstance(context).getInt("verisoncode", 0);
        // 当前版本和之前缓存版本不一致
        if (com.base.http.util.AppInfo.getVersionCode(context) != pr) {
            //退阅版本主题
            FirebaseLogger.logInfo("更新用户版本订阅主题");

            unsubscribeTopic("version_" + pr);
            if (statsEnabled)
                StatisticsApi.reportTopicSubscription(context, "version_" + pr, "2", null);
            subscribeTopicInternal("version_" + String.valueOf(com.base.http.util.AppInfo.getVersionCode(context)));
        }

        // Written even when the versions match, so the stored value follows the running version.
        PreferencesManager.getInstance(context).putInt2("verisoncode", com.base.http.util.AppInfo.getVersionCode(context));
    }

}
