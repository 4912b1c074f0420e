// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), which no registry serves and of which the project holds no source.
// It turns each push into the app's MessagingBean: the raw data goes to handleData, and a message
// whose filters match this device to handleMessage.
package com.base.firebasesdk.firebase;

import app.message.MessagingBean;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public abstract class FirebaseSdkMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data == null || data.isEmpty()) {
            return;
        }
        handleData(data);
        MessagingBean bean = new MessagingBean(data, getApplicationContext());
        if (bean.isMatchFilter()) {
            handleMessage(bean);
        }
    }

    @Override
    public void onNewToken(String token) {
        handleToken(token);
    }

    public abstract void handleData(Map<String, String> data);

    public abstract void handleMessage(MessagingBean messagingBean);

    public abstract void handleToken(String token);
}
