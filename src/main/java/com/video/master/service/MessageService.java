/*
 * Receives push callbacks from the Firebase messaging base class and turns notification messages
 * into app notifications. Data payloads are only logged and token updates are ignored.
 * handleMessage picks one of three paths, depending on whether notifications are permitted and
 * whether the app is in the foreground.
 */
package com.video.master.service;

import app.firebase.FirebaseSdk;
import app.message.MessagingBean;

import com.base.firebasesdk.firebase.FirebaseSdkMessagingService;
import com.video.master.application.ActivityLifecycleStats;
import com.video.master.function.notification.NoticationBean;
import com.video.master.function.notification.NotificationDispatcher;
import com.video.master.utils.NotificationPermission;
import com.video.master.utils.log.DebugLog;

import java.util.Map;

public class MessageService extends FirebaseSdkMessagingService {
    @Override
    public void handleData(Map<String, String> data) {
        // data结构为key-value键值对
        DebugLog.warn("FirebaseSdk", "回调信息：" + data);
        DebugLog.warn("CustomNotification", "firebase回调信息 : " + data);
    }

    @Override
    public void handleMessage(MessagingBean messagingBean) {
        DebugLog.error("FirebaseSdk", "回调成功：" + messagingBean.toString());
        DebugLog.warn("CustomNotification", "接收到服务器下发通知数据：" + messagingBean.toString());
        // When notifications are disabled, receipt is still reported and the method returns before
        // building any notification. This is the only branch here that calls reportReceived.
        if (!NotificationPermission.isEnabled(getApplicationContext())) {
            // 没有开启通知栏权限，不发送自定义通知
            DebugLog.warn("CustomNotification", "没有通知权限，不执行后续操作");
            FirebaseSdk.reportReceived(getApplicationContext(), messagingBean.getReportData());
            return;
        }
        // In the foreground, the bean is saved through NotificationDispatcher instead of being
        // shown; in the background, it is shown at once.
        if (ActivityLifecycleStats.getInstance().isInForeground()) {
            DebugLog.warn("CustomNotification", "当前应用在前台，保存firebase下发信息，等待退出应用" +
                    "30s之后弹出通知");
            // 当前应用在前台
            new NotificationDispatcher(this).saveBean(
                    new NoticationBean(messagingBean));
        } else {
            new NotificationDispatcher(this).show(new NoticationBean(messagingBean));
        }
    }

    @Override
    public void handleToken(String token) {
    }
}
