/*
 * Acts as a relay started by a notification tap. It reads bundle, extra, className and messageId
 * from the start intent, builds activity intents, launches them as a back stack and records the
 * click. When the app is in the foreground nothing is launched. Targets come first from a
 * comma-separated activityStack in the extra JSON, then from className. HomeActivity is used when
 * parsing or class loading fails. Every launched intent carries the same extras plus
 * fromNotification, and the service stops itself after each command.
 */
package com.video.master.function.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

import app.push.stats.PushStats;

import com.video.master.application.ActivityLifecycleStats;
import com.video.master.gdpr.activity.HomeActivity;
import com.video.master.utils.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    /**
     * 无配置时候的默认intent。
     */
    private Intent[] createStartIntents(String bundleStr, String extra, String messageId, String className) {
        // Always returns a single intent: className's activity, or HomeActivity when className is
        // null or cannot be loaded.
        Intent[] intents = new Intent[1];
        try {
            if(className == null) {
                DebugLog.warn("CustomNotification", "firebase配置的intent为空，跳转至默认主页面");
                intents[0] = new Intent(this, HomeActivity.class);
            }else{
                DebugLog.warn("CustomNotification", "尝试跳转至 " + className +"界面");
                intents[0] = new Intent(this, Class.forName(className));
            }
        } catch (ClassNotFoundException e) {
            DebugLog.warn("CustomNotification", "firebase的intent没有配置或者下发的intent路径有误，跳转至默认主页面");
            intents[0] = new Intent(this, HomeActivity.class);
            e.printStackTrace();
        }
        // Extras are added after the try, so the fallback intent gets them too.
        putExtras(intents[0], bundleStr, extra, messageId);
        return intents;
    }

    /**
     * Json解析错误的Intent配置。
     */
    private Intent[] createFallbackIntents(String bundleStr, String extra, String messageId) {
        Intent[] intents;
        DebugLog.warn("CustomNotification", "json解析异常，跳转至默认主页面");
        intents = new Intent[1];
        intents[0] = new Intent(this, HomeActivity.class);
        putExtras(intents[0], bundleStr, extra, messageId);
        return intents;
    }

    private void putExtras(Intent intent, String bundleStr, String extra, String messageId) {
        // Null or empty values are left out instead of being put as empty extras.
        if (!TextUtils.isEmpty(bundleStr))
            intent.putExtra("bundle", bundleStr);
        if (!TextUtils.isEmpty(extra))
            intent.putExtra("extra", extra);
        if (!TextUtils.isEmpty(messageId))
            intent.putExtra("messageId", messageId);
        intent.putExtra("fromNotification", true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.warn("CustomNotification", "跳转到通知中转service类");
        Intent[] intents;
        // A tap while the app is in the foreground is dropped, but the service still stops below.
        if (ActivityLifecycleStats.getInstance().isInForeground()) {
            DebugLog.warn("CustomNotification", "当前正在应用内，忽略推送点击");
        } else {
            if (intent != null) {
                String bundleStr = intent.getStringExtra("bundle");
                String extra = intent.getStringExtra("extra");
                String className = intent.getStringExtra("className");
                String messageId = intent.getStringExtra("messageId");
                // An extra of exactly "{}" is treated like no extra and goes to className or
                // HomeActivity.
                if (TextUtils.isEmpty(extra) || extra.equals("{}")) {
                    intents = createStartIntents(bundleStr, extra, messageId, className);
                } else {
                    try {
                        JSONObject jsonObjectExtra = new JSONObject(extra);
                        // 从extra中取出要启动的activity栈。
                        String activityStack = jsonObjectExtra.optString("activityStack");
                        // optString gives "" for a missing key, and "".split(",") yields one empty
                        // element. So length is never 0, and the isEmpty check is what routes to
                        // className. "a.A,b.B" gives a.A at the bottom of the stack and b.B on
                        // top.
                        String[] classNames = activityStack.split(",");
                        intents = new Intent[classNames.length];
                        if (!TextUtils.isEmpty(activityStack) && classNames.length > 0) {
                            for (int i = 0; i < classNames.length; i++) {
                                try {
                                    DebugLog.warn("CustomNotification", "获取extra对应的class Name : " + classNames[i]);
                                    intents[i] = new Intent(this, Class.forName(classNames[i]));
                                    putExtras(intents[i], bundleStr, extra, messageId);
                                } catch (ClassNotFoundException e) {
                                    // One unloadable class discards the partial stack and replaces
                                    // it with a single HomeActivity intent.
                                    intents = createFallbackIntents(bundleStr, extra, messageId);
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        } else {
                            intents = createStartIntents(bundleStr, extra, messageId, className);
                        }
                    } catch (JSONException e) {
                        intents = createFallbackIntents(bundleStr, extra, messageId);
                        e.printStackTrace();
                    }
                }
                // The last intent is shown, and the earlier ones sit behind it for back
                // navigation.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                for (Intent intv : intents) {
                    stackBuilder.addNextIntent(intv);
                }
                stackBuilder.startActivities();
                // The click is recorded after launching, with the messageId exactly as received,
                // which may be null.
                PushStats.recordClick(this, messageId);
            } else {
                DebugLog.warn("CustomNotification", "intent is null");
            }
        }
        // stopSelf(startId) stops the service only if no newer start request has arrived, so
        // overlapping taps are each handled.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only, and binding returns no interface.
        return null;
    }
}
