/*
 * Starts the Firebase wrapper SDK with logging off and subscribes to the "subAll" topic;
 * subscribeTopic logs each request's result and, for the "easter" topic only, saves a success flag
 * in preferences.
 */
package com.video.master.application;

import android.app.Application;

import app.firebase.FirebaseSdk;
import com.base.firebasesdk.firebase.callback.TopicCallback;
import com.video.master.utils.log.DebugLog;

public class FirebaseInit {

    public static void init(Application application) {
        try {
            FirebaseSdk.setLogEnabled(false);
            FirebaseSdk.init(application);
            subscribeTopic("subAll");
        } catch (Exception e) {
            DebugLog.error("FirebaseSdk", "firebaseSdk 初始化异常:" + e);
        }
    }

    public static void subscribeTopic(final String topic) {
        FirebaseSdk.subscribeToTopic(WowApplication.getApplication(), topic, false, new TopicCallback() {
            @Override
            public void onSuccess(String msg) {
                DebugLog.d("FirebaseSdk", "订阅主题 " + topic + " 成功");

                if (topic.equals("easter")) {
                    // When reached through init, MainReadyEvent from AppCore has already arrived,
                    // so AppCore exists here.
                    AppCore.getInstance().getPrefs().saveBooleanNow("firebase_topic_sub_easter", true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                DebugLog.d("FirebaseSdk", "订阅主题 " + topic + " 失败 : " + e.getMessage());
            }
        });
    }
}
