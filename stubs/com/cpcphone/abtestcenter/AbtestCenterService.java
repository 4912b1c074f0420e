// Stand-in for the maker's AB-test client (com.cpcphone.abtestcenter), which is not served by any registry.
// It asks the AB-test server for the groups of the given tests: a GET of "<base>/api/v1/abtest"
// with the parameters as query. The base URL is the system property "abtestcenter.base_url",
// which points at this machine (loopback) by default. Retention records go to the statistics SDK.
package com.cpcphone.abtestcenter;

import android.content.Context;

import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.statistic.StatisticsManager;
import com.cs.utils.net.request.THttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AbtestCenterService {
    public static final String BASE_URL_PROPERTY = "abtestcenter.base_url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/";
    /** The statistics log id of AB-test retention records. */
    public static final int RETENTION_LOG_ID = 45;
    public static final int ERROR_NETWORK = 1;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public interface ResponseCallback {
        void onResponse(String response);

        void onError(THttpRequest request, String content, int code);

        void onException(THttpRequest request, int error);
    }

    private final Builder builder;

    private AbtestCenterService(Builder builder) {
        this.builder = builder;
    }

    /** The request URL; throws when no test id or no entrance is set. */
    public String getUrl() throws ParamException {
        if (builder.testIds == null || builder.testIds.length == 0) {
            throw new ParamException("no test id");
        }
        if (builder.entrance == null) {
            throw new ParamException("no entrance");
        }
        HttpUrl base = HttpUrl.get(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
        StringBuilder sids = new StringBuilder();
        for (int id : builder.testIds) {
            if (sids.length() > 0) {
                sids.append(',');
            }
            sids.append(id);
        }
        return base.newBuilder().addPathSegments("api/v1/abtest")
                .addQueryParameter("sid", sids.toString())
                .addQueryParameter("cid", String.valueOf(builder.appId))
                .addQueryParameter("cid2", String.valueOf(builder.channelId))
                .addQueryParameter("cversion", String.valueOf(builder.versionCode))
                .addQueryParameter("local", nz(builder.country))
                .addQueryParameter("utm_source", nz(builder.buyChannel))
                .addQueryParameter("entrance", String.valueOf(builder.entrance.value))
                .addQueryParameter("cdays", String.valueOf(builder.installDays))
                .addQueryParameter("aid", nz(builder.androidId))
                .addQueryParameter("did", nz(builder.deviceId))
                .addQueryParameter("gaid", nz(builder.advertisingId))
                .addQueryParameter("user_from", String.valueOf(builder.upgradeType))
                .addQueryParameter("channel_type", String.valueOf(builder.channelType))
                .build().toString();
    }

    /** Sends the request; the callback runs on a worker thread. */
    public void request(final ResponseCallback callback) throws ParamException {
        final String url = getUrl();
        final THttpRequest request = new THttpRequest(url);
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onException(request, ERROR_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (response.code() == 200) {
                        callback.onResponse(text);
                    } else {
                        callback.onError(request, text, response.code());
                    }
                }
            }
        });
    }

    /** Records that the user stayed in the given group of one test. */
    public static void uploadRetention(Context context, int productId, int businessId, int abTestId, int filterId) {
        StatisticsManager.getInstance(context).upLoadStaticData(RETENTION_LOG_ID, businessId,
                productId + "||" + businessId + "||" + abTestId + "||" + filterId);
    }

    /** The same for several tests at once. */
    public static void uploadRetention(Context context, int productId, int[] businessIds, int[] abTestIds,
                                       int[] filterIds) {
        for (int i = 0; i < businessIds.length; i++) {
            uploadRetention(context, productId, businessIds[i], abTestIds[i], filterIds[i]);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public static class Builder {
        public enum Entrance {
            MAIN_PACKAGE(1), TEST(999);

            final int value;

            Entrance(int value) {
                this.value = value;
            }
        }

        int[] testIds;
        int appId;
        int channelId;
        int versionCode;
        String country;
        String buyChannel;
        Entrance entrance;
        int installDays;
        String androidId;
        String deviceId;
        String advertisingId;
        int upgradeType;
        int channelType;

        public Builder testIds(int[] ids) {
            testIds = ids;
            return this;
        }

        public Builder appId(int id) {
            appId = id;
            return this;
        }

        public Builder channelId(int id) {
            channelId = id;
            return this;
        }

        public Builder versionCode(int code) {
            versionCode = code;
            return this;
        }

        public Builder country(String value) {
            country = value;
            return this;
        }

        public Builder buyChannel(String value) {
            buyChannel = value;
            return this;
        }

        public Builder entrance(Entrance value) {
            entrance = value;
            return this;
        }

        public Builder installDays(int days) {
            installDays = days;
            return this;
        }

        public Builder androidId(String value) {
            androidId = value;
            return this;
        }

        public Builder deviceId(String value) {
            deviceId = value;
            return this;
        }

        public Builder advertisingId(String value) {
            advertisingId = value;
            return this;
        }

        public Builder upgradeType(int type) {
            upgradeType = type;
            return this;
        }

        public Builder channelType(int type) {
            channelType = type;
            return this;
        }

        public AbtestCenterService build(Context context) {
            return new AbtestCenterService(this);
        }
    }
}
