/*
 * HTTP callback for the topic-list request built by StatisticsApi.fetchTopics. On a 200 with a
 * non-empty body, it parses the body as a JSON array of objects and appends one TopicBean per
 * object to the list it was given. Delivery is then handed to TopicsDeliveryTask on the main
 * thread. An empty body, a parse error, a non-200 status or a transport failure is reported
 * through callback.onFailure, posted to StatisticsApi.mainHandler.
 */
package app.util;

import android.text.TextUtils;

import app.firebase.FirebaseSdk;
import app.firebase.StringIds;
import app.message.TopicBean;

import com.base.firebasesdk.firebase.callback.ListCallback;
import com.base.http.HttpCallback;
import com.base.http.response.HttpResponse;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopicsCallback implements HttpCallback {
    final ListCallback callback;
    /**
     * This is the same list object passed in by fetchTopics. TopicsDeliveryTask reads it through
     * this field after parsing finishes.
     */
    final List topics;

    TopicsCallback(ListCallback callback, List topics) {
        this.callback = callback;
        this.topics = topics;
    }

    public void onFailure(final Exception e) {
        FirebaseLogger.logDebug( String.valueOf(e));
        StatisticsApi.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public void onResponse(final HttpResponse httpResponse) {
        if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
            // An empty body is treated as failure with the topic_null string resource as the
            // message, rather than as an empty topic list.
            if (TextUtils.isEmpty(httpResponse.getBody())) {
                FirebaseLogger.logInfo("自定义主题内容为空");
                StatisticsApi.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFailure(new Exception(FirebaseSdk.appContext.getString(StringIds.topic_null)));
                        }
                    }
                });
                return;
            }
            try {
                JSONArray jsonArray = new JSONArray(httpResponse.getBody());
                for (int index = 0; index < jsonArray.length(); index++) {
                    // getJSONObject throws for a non-object element. That ends the loop with a
                    // failure report, and no success is delivered even though earlier beans are
                    // already in the list.
                    JSONObject jsonObj = jsonArray.getJSONObject(index);
                    // Missing keys do not fail: optInt yields 0 and optString yields an empty
                    // string.
                    int topicId = jsonObj.optInt("");
                    String topicName = jsonObj.optString("topicName");
                    int productId = jsonObj.optInt("productId");
                    TopicBean bean = new TopicBean();
                    bean.setTopicId(topicId);
                    bean.setTopicName(topicName);
                    bean.setProductId(productId);
                    topics.add(bean);
                }
                if (null != callback) {
                    // Success delivery is only posted when a callback exists. TopicsDeliveryTask
                    // still decides between success and failure by how many topics were parsed.
                    StatisticsApi.mainHandler.post(new TopicsDeliveryTask(this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseLogger.logError( String.valueOf(e));
                StatisticsApi.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFailure(e);
                        }
                    }
                });
            }
        }else {
            FirebaseLogger.logError(""+httpResponse.getCode());
            StatisticsApi.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onFailure(new Exception(""+httpResponse.getCode()));
                    }
                }
            });
        }
    }
}
