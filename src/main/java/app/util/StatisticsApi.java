/*
 * Sends statistics and topic requests to a backend through the shared HttpDispatcher queue. There
 * are five calls: topic subscription reports, topic list fetches, message-arrival reports,
 * message-click reports and user-info reports. Every request carries the API secret as an
 * X-Auth-Token auth header, plus the app key, the current time in milliseconds and device info as
 * query parameters. The subscription and topic-list calls post their results to a caller's
 * callback on the main thread through the shared mainHandler. The arrival and click reports only
 * log their outcome. A successful user-info report also fetches the push token and stores it with
 * the commit time in preferences.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import app.firebase.ConfigStore;
import app.firebase.FirebaseSdk;
import app.device.DeviceInfo;
import app.message.TopicBean;

import com.base.firebasesdk.firebase.callback.ListCallback;
import com.base.firebasesdk.firebase.callback.StringCallback;
import com.base.http.HttpCallback;
import com.base.http.HttpDispatcher;
import com.base.http.HttpRequests;
import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;
import com.base.http.task.HttpTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅接口
 */
public class StatisticsApi {

    /**
     * The base URL is chosen once, when the class loads, by the boolean resource
     * cfg_commerce_is_new_url. It is either kept as-is or decoded from Base64.
     */
    private static boolean isNewUrl = true;
    private static String baseUrl = "";
    static android.os.Handler mainHandler;
    static {
         // This runs in the static initializer and uses FirebaseSdk.getContext(), so that context
         // must already be available before any method of this class is first called.
         isNewUrl = ResourceHelper.getInstance(FirebaseSdk.getContext()).getBooleanResource(
                "cfg_commerce_is_new_url");
        if (isNewUrl) {
            baseUrl = "";
        }else {
            baseUrl = Base64Decoder.decode("");
        }
        // Bound to the main looper, so every posted callback, including those from TopicsCallback,
        // runs on the UI thread whatever thread the HTTP response arrives on.
        mainHandler = new android.os.Handler(Looper.getMainLooper());
    }
    /**
     * The body is {"topic_names": ..., "type": ...}. A 200 response reaches callback.onSuccess
     * only when type is "1" (subscribe) or "2" (unsubscribe). For any other type, a 200 calls
     * neither callback method.
     */
    public static void reportTopicSubscription( final Context context,String topic_names,String type, final StringCallback callback) {
        JSONObject paramter = new JSONObject();
        String json = "";
        // Device info comes from FirebaseSdk.appContext rather than the passed context, whereas
        // the auth header and app key come from the passed context.
        String devices = DeviceInfo.get(FirebaseSdk.appContext);
        try {
            paramter.put("topic_names", topic_names);
            paramter.put("type", type);
            json = paramter.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.Builder builder = HttpRequests.post();
        builder.setBaseUrl(baseUrl);
        builder.setPath("/api/v1/statistics/subscriber/topic");
        builder.addAuthHeader(true, "X-Auth-Token", ConfigStore.getApiSecret(context));
        builder.addHeader("Content-Type", "application/json");
        builder.addQuery("app_key", ConfigStore.getApiKey(context));
        // The timestamp is taken when the request is built, not when the queued request is
        // actually sent.
        builder.addQuery("timestamp", String.valueOf(System.currentTimeMillis()));
        builder.addQuery("device", devices);
        builder.setBody(json);

        HttpRequest request = builder.build();
        HttpTask httpCall = new HttpTask(request, new HttpCallback() {
            @Override
            public void onFailure(final Exception e) {
                FirebaseLogger.logError(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFailure(e);
                        }
                    }
                });
            }
            @Override
            public void onResponse(final HttpResponse httpResponse) {
                FirebaseLogger.logDebug(httpResponse.getBody());
                if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    if(type.equals("1")){
                        FirebaseLogger.logInfo(""+topic_names+",订阅统计成功");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onSuccess("Statistics are successful");
                                }
                            }
                        });
                    }
                    if(type.equals("2")){
                        FirebaseLogger.logInfo(""+topic_names+",退订统计成功");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onSuccess("Statistics are successful");
                                }
                            }
                        });
                    }


                }else {
                    // A non-200 response is reported as an Exception whose message is just the
                    // status code, for example "404".
                    FirebaseLogger.logError(""+httpResponse.getCode());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onFailure(new Exception(""+httpResponse.getCode()));
                            }
                        }
                    });
                }
            }
        });
        HttpDispatcher.getInstance().enqueue(httpCall);
    }

    /**
     * The topics list is created here and filled by TopicsCallback on the response thread, then
     * read on the main thread by TopicsDeliveryTask after posting. Each call gets its own list.
     */
    public static void fetchTopics( Context context, final ListCallback callback) {
        final List<TopicBean> topics = new ArrayList<TopicBean>();
        String devices = DeviceInfo.get(context);
        //创建请求
        HttpRequest.Builder builder = HttpRequests.get();
        builder.setBaseUrl(baseUrl);
        builder.setPath("/api/v1/statistics/topics");
        builder.addAuthHeader(true, "X-Auth-Token", ConfigStore.getApiSecret(context));
        // Unlike the POST calls, this GET sends the X-Encrypt-Device header and no Content-Type.
        builder.addHeader("X-Encrypt-Device","1");
        builder.addQuery("app_key", ConfigStore.getApiKey(context));
        builder.addQuery("timestamp", String.valueOf(System.currentTimeMillis()));
        builder.addQuery("device", devices);
        HttpRequest request = builder.build();

        HttpTask httpCall =  new HttpTask(request, new TopicsCallback(callback, topics));
        HttpDispatcher.getInstance().enqueue(httpCall);
    }

    /**
     * 统计消息到达
     */
    public static void reportMessageReceived(Context context, String id) {
        // Sends {"message_id": id} and only logs the outcome. No caller is notified of success or
        // failure.
        JSONObject json = new JSONObject();
        String body = "";
        String devices = DeviceInfo.get(FirebaseSdk.appContext);
        try {
            json.put("message_id", id);
            body = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.Builder builder = HttpRequests.post();
        builder.setBaseUrl(baseUrl);
        builder.setPath("/api/v1/statistics/message/send");
        builder.addAuthHeader(true, "X-Auth-Token", ConfigStore.getApiSecret(context));
        builder.addHeader("Content-Type", "application/json");
        builder.addQuery("app_key", ConfigStore.getApiKey(context));
        builder.addQuery("timestamp", String.valueOf(System.currentTimeMillis()));
        builder.addQuery("device", devices);
        builder.setBody(body);

        HttpRequest request = builder.build();
        HttpTask httpCall = new HttpTask(request, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                FirebaseLogger.logError(String.valueOf(e));
            }

            @Override
            public void onResponse(final HttpResponse httpResponse) {
                if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    FirebaseLogger.logInfo(""+id+"向服务端统计到达成功");

                }else {
                    FirebaseLogger.logError(""+httpResponse.getCode());
                }
            }
        });
        HttpDispatcher.getInstance().enqueue(httpCall);
    }
    /**
     * 统计消息点击
     */
    public static void reportMessageClicked(Context context, String id) {
        // Same request shape as reportMessageReceived but aimed at the click endpoint. It also
        // logs only, with no callback.
        JSONObject json = new JSONObject();
        String body = "";
        String devices = DeviceInfo.get(context);
        try {
            json.put("message_id", id);
            body = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseLogger.logError(String.valueOf(e));
        }
        HttpRequest.Builder builder = HttpRequests.post();
        builder.setBaseUrl(baseUrl);
        builder.setPath("/api/v1/statistics/message/click");
        builder.addAuthHeader(true, "X-Auth-Token", ConfigStore.getApiSecret(context));
        builder.addHeader("Content-Type", "application/json");
        builder.addQuery("app_key", ConfigStore.getApiKey(context));
        builder.addQuery("timestamp", String.valueOf(System.currentTimeMillis()));
        builder.addQuery("device", devices);
        builder.setBody(body);

        HttpRequest request = builder.build();
        HttpTask httpCall = new HttpTask(request, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                FirebaseLogger.logError(String.valueOf(e));
            }

            @Override
            public void onResponse(final HttpResponse httpResponse) {
                if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    FirebaseLogger.logInfo(""+id+"");

                }else {
                    FirebaseLogger.logError(""+httpResponse.getCode());
                }
            }
        });
        HttpDispatcher.getInstance().enqueue(httpCall);
    }

    /**
     * 用户信息更新统计
     */
    public static void reportUserInfo(Context context,String id ) {
        // Sends firebase_client_id with activate set to 1. On a 200, it fetches the push token. A
        // non-null token and the current time in milliseconds are saved under token and
        // commitUserinfoTime, and a null token leaves both unchanged.
        JSONObject json = new JSONObject();
        FirebaseLogger.logDebug("FirebaseSdkApi.mContext:"+ FirebaseSdk.appContext);
        String devices = DeviceInfo.get(FirebaseSdk.appContext);
        String body = "";
        try {
            FirebaseLogger.logInfo(""+id);
            json.put("firebase_client_id", id);
            json.put("activate", 1);
            body = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.Builder builder = HttpRequests.post();
        builder.setBaseUrl(baseUrl);
        builder.setPath("/api/v1/userInfo");
        builder.addAuthHeader(true, "X-Auth-Token", ConfigStore.getApiSecret(context));
        builder.addHeader("Content-Type", "application/json");
        builder.addQuery("app_key", ConfigStore.getApiKey(context));
        builder.addQuery("timestamp", String.valueOf(System.currentTimeMillis()));
        builder.addQuery("device", devices);
        builder.setBody(body);

        HttpRequest request = builder.build();
        HttpTask httpCall = new HttpTask(request, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                FirebaseLogger.logError(String.valueOf(e));
            }
            @Override
            public void onResponse(final HttpResponse httpResponse) {
                if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    FirebaseLogger.logInfo("向服务器提交用户信息成功");
                    FirebaseSdk.fetchToken(new FirebaseSdk.TokenCallback() {
                        @Override
                        public void onTokenReceived(@Nullable String token) {
                            if(null != token){
                                PreferencesManager.getInstance(FirebaseSdk.appContext).putString2("token",token);
                                PreferencesManager.getInstance(FirebaseSdk.appContext).putLong2("commitUserinfoTime",System.currentTimeMillis());
                            }

                        }
                    });
                }else {
                    FirebaseLogger.logError(""+httpResponse.getCode());
                }
            }
        });
        HttpDispatcher.getInstance().enqueue(httpCall);
    }

}
