/*
 * Serves as the topic-list callback for FirebaseSdk.subscribeToTopic when fetchFromServer is true,
 * holding the requested topic, the context and the caller's optional callback. It subscribes only
 * when the returned list contains the topic name exactly. It then reports success and hands itself
 * to a TokenTopicListener for the Protocol28 report.
 */
package app.firebase;

import android.content.Context;

import app.message.TopicBean;
import app.util.FirebaseLogger;

import com.base.firebasesdk.firebase.callback.ResultCallback;
import com.base.firebasesdk.firebase.callback.TopicListCallback;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

class TopicSubscriber implements TopicListCallback {
    final ResultCallback callback;
    final Context context;
    final String topic;

    TopicSubscriber(ResultCallback callback, Context context, String topic) {
        this.callback = callback;
        this.context = context;
        this.topic = topic;
    }

    @Override
    public void onFailure(Exception e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }

    @Override
    public void onSuccess(List<TopicBean> topicBeans) {
        List<String> data = new ArrayList<>();
        // An empty list fails with the topic_null string instead of a mismatch message.
        if (topicBeans.size() == 0) {
            if (callback != null) {
                callback.onFailure(new Exception(context.getString(StringIds.topic_null)));
            }
            FirebaseLogger.logError("后台主题为空");
            return;
        }
        // Each exactly equal entry repeats the subscribe, the success callback and the token
        // report, so a duplicated name triggers them twice.
        for (TopicBean topicBean : topicBeans) {
            if (topicBean.getTopicName().equals(topic)) {
                data.add(topicBean.getTopicName());
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                if (callback != null) {
                    callback.onSuccess("success");
                }
                FirebaseSdk.fetchToken(new TokenTopicListener(this));
            }
        }
        // No equal entry fails with the topic_not_match string.
        if (data.size() == 0) {
            if (callback != null) {
                callback.onFailure(new Exception(context.getString(StringIds.topic_not_match)));
            }
        }
    }
}
