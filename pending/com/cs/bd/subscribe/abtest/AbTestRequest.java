/*
 * Requests the A/B configuration for sid 634 from one of three server paths, decrypts the
 * DES-encrypted response, and passes a status-200 result to AbTest634Manager. requestAbTest checks
 * the disabled flag and isCacheExpired first. It then combines getBaseUrl, getParams and buildCall
 * into a Retrofit call whose query values are URL-encoded, and signed into an X-Signature header
 * when the product enables signing. A failed call registers one static network listener that
 * retries on network changes until a successful response removes it.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.encrypt.Base64;
import com.cs.bd.commerce.util.encrypt.DesUtil;
import com.cs.bd.commerce.util.io.mp.MPSPImpl;
import com.cs.bd.subscribe.AdEventReporter;
import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.data.SubscribeInfo;
import com.cs.bd.subscribe.receiver.NetWorkStateReceiver;
import com.cs.bd.subscribe.statistic.SubscribeStatistic;
import com.cs.bd.subscribe.log.LogHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.q.t;

/**
 * abtest 的请求类
 */
public class AbTestRequest {
    /**
     * Static and shared across instances, so at most one listener is registered at a time; only a
     * status-200 response clears it.
     */
    private static NetWorkStateReceiver.NetworkStateListener networkListener;
    Context context;

    public AbTestRequest(Context context) {
        this.context = context;
    }

    /**
     * Configures the builder through its single-letter methods, three of them with 60-second
     * values, and builds a new client on each call.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.l(true);
        builder.e(60, TimeUnit.SECONDS);
        builder.k(60, TimeUnit.SECONDS);
        builder.m(60, TimeUnit.SECONDS);
        OkHttpClient client = builder.b();
        return client;
    }

    /**
     * 计算签名
     */
    private String signUrl(String baseHost, String path, Map<String, String> params) {
        // 拼接baseHost和Path
        StringBuffer url = new StringBuffer(baseHost + path);

        // 添加querystring
        url.append("?");
        // Appends key=value& for each entry in the map's iteration order; a value that fails to
        // encode is appended raw.
        for (String key : params.keySet()) {
            String value = params.get(key);
            try {
                // Values from getParams are already encoded, so they are encoded again here: a
                // space, sent as "+", appears in the signed string as "%2B".
                value = URLEncoder.encode(params.get(key), "UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            url.append(key + "=" + value + "&");
        }
        // Removes the trailing "&"; with an empty map it removes the "?" instead.
        url.deleteCharAt(url.length() - 1);

        // 加签
        String urlWithSign = com.cs.bd.subscribe.abtest.signature.SignatureUtil.sign(context, url.toString(), 0, null);

        return urlWithSign;
    }

    /**
     * 判断上次请求是否已超过有效期，或请求参数已改变，是则返回true
     */
    boolean isCacheExpired() {
        // Expired when more than 470 minutes (28,200,000 ms) have passed since the stored time, or
        // when the stored buyChannel&userFrom string differs from the current one. With no stored
        // time the default 0 makes it expired.
        SubscribeInfo subscribeInfo = AdEventReporter.getInstance(context).getSubscribeInfo();
        SharedPreferences preferences = MPSPImpl.getSharedPreferences(context, "subscribeSdkCfg", Context.MODE_PRIVATE);
        long lastReqTime = preferences.getLong("SAbBean634_last_request_time", 0);
        String preParams = preferences.getString("SAbBean634_data_prams", "");
        return System.currentTimeMillis() - lastReqTime > 470 * 60 * 1000 ||
                !preParams.equals(subscribeInfo.getBuyChannelInfo().getBuyChannel() + "&" + subscribeInfo.getBuyChannelInfo().getUserFrom());
    }

    /**
     * 构建httpcall
     */
    protected Call<ResponseBody> buildCall(AbTestApi abTestApi) {
        // A configured server URI takes precedence and uses path "cfg". Otherwise the new-server
        // flag selects "abtestcenter/cfg", and anything else uses "abtestcenter/config". Each
        // signed variant signs the same path its interface method requests, on the base URL from
        // getBaseUrl.
        Product product = AdEventReporter.getInstance(context).getProduct();
        if (com.cs.bd.subscribe.util.ServerConfig.getInstance(context).getServerUri() != null) {
            if (product.isSignatureEnabled()) {
                // getParams runs twice here, once for the query map and once for the signed
                // string, with the same inputs.
                return abTestApi.requestCfgWithSignature(getParams(), signUrl(getBaseUrl(), "cfg", getParams()));
            } else {
                return abTestApi.requestCfg(getParams());
            }
        } else if (product.isNewAbTestServer()) {
            if (product.isSignatureEnabled()) {
                return abTestApi.requestCenterCfgWithSignature(getParams(), signUrl(getBaseUrl(), "abtestcenter/cfg", getParams()));
            } else {
                return abTestApi.requestCenterCfg(getParams());
            }
        } else {
            if (product.isSignatureEnabled()) {
                return abTestApi.requestCenterConfigWithSignature(getParams(), signUrl(getBaseUrl(), "abtestcenter/config", getParams()));
            } else {
                return abTestApi.requestCenterConfig(getParams());
            }
        }
    }

    protected String getDecryptKey() {
        String decryptKey = "";
        // Uses the same server test as buildCall and getBaseUrl. A configured URI or the new
        // server gets the literal key, and the rest get a Base64-stored key; a decode failure
        // leaves "".
        if (AdEventReporter.getInstance(context).getProduct().isNewAbTestServer() || com.cs.bd.subscribe.util.ServerConfig.getInstance(context).getServerUri() != null) {
            decryptKey = "YOUR_DES_KEY";
        } else {
            try {
                decryptKey = Base64.decodeToString("Z29tb19hYnRlc3RfMTYxMjE2", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decryptKey;
    }

    /**
     * 请求参数，返回URL编码后的值
     */
    protected Map<String, String> getParams() {
        Product product = AdEventReporter.getInstance(context).getProduct();
        SubscribeInfo subscribeInfo = AdEventReporter.getInstance(context).getSubscribeInfo();
        HashMap<String, String> params = new HashMap<>();
        params.put("gzip", "0");// 是否gzip
        params.put("cid", product.getCid());
        // Test-entrance mode sends "999" instead of the product's entrance.
        params.put("entrance", AdEventReporter.getInstance(context).isTestEntrance() ? "999" : product.getEntrance());
        params.put("cversion", AppUtils.getAppVersionCode(context) + "");
        params.put("local", com.cs.bd.subscribe.util.DeviceUtil.getLocal(context));
        params.put("utm_source", subscribeInfo.getBuyChannelInfo().getBuyChannel());
        if (subscribeInfo.getBuyChannelInfo().getBuyChannel() != null) {
            params.put("buychannel", subscribeInfo.getBuyChannelInfo().getBuyChannel());
        }
        if (subscribeInfo.getBuyChannelInfo().getUserFrom() != null) {
            params.put("user_from", subscribeInfo.getBuyChannelInfo().getUserFrom() + "");
        }
        // On its own fallback path, DaysCalculator returns at least 1.
        params.put("cdays", DaysCalculator.calculateDays(context) + "");
        // "1" marks an upgrade install, "2" anything else.
        params.put("isupgrade", subscribeInfo.isUpgrade() ? "1" : "2");
        params.put("aid", com.cs.bd.subscribe.util.DeviceUtil.getAid(context));
        params.put("pkgname", context.getPackageName());
        params.put("sid", "634");
        params.put("prodkey", product.getProductKey());

        LogHelper.info("AbTest request params：" + params.toString());
        HashMap<String, String> encodeParams = new HashMap<>();
        // Returns encoded values. An entry whose value fails to encode, such as a null value, is
        // left out of the map rather than sent.
        for (String paramKey : params.keySet()) {
            String paramValue = params.get(paramKey);
            try {
                paramValue = URLEncoder.encode(params.get(paramKey), "UTF-8");
                encodeParams.put(paramKey, paramValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return encodeParams;
    }

    protected String getBaseUrl() {
        Product product = AdEventReporter.getInstance(context).getProduct();

        String host = null;
        String scheme = null;

        Uri baseDataUri = com.cs.bd.subscribe.util.ServerConfig.getInstance(context).getServerUri();
        if (baseDataUri != null) {
            scheme = baseDataUri.getScheme();
        }
        if (baseDataUri != null) {
            host = baseDataUri.getHost();
        }
        String baseUrl;
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
            baseUrl = scheme + "://control." + host + "/";
        } else if (product.isNewAbTestServer()) {
            baseUrl = "https://abtest.provider.example/";
        } else {
            try {
                baseUrl = Base64.decodeToString("aHR0cDovL2FidGVzdC5nb2ZvcmFuZHJvaWQuY29tLw==",
                        "UTF-8");
            } catch (Exception e) {
                baseUrl = "";
                e.printStackTrace();
            }
        }
        LogHelper.debug("AbTest request baseUrl：" + baseUrl);
        return baseUrl;
    }

    /**
     * 发送请求
     */
    public void requestAbTest() {
        // The disabled check runs first, so a disabled client reads no preferences and builds no
        // call here.
        if (AdEventReporter.isAbTestDisabled(context)) {
            LogHelper.info("Client set not use Subscribe AbTest, don't request ab 634.");
            return;
        }

        if (!isCacheExpired()) {
            LogHelper.debug("AbTest has effective cache, don't request.");
            return;
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getBaseUrl());
        builder.f(AbTestRequest.createHttpClient());
        Call<ResponseBody> httpCall = buildCall(builder.d().create(AbTestApi.class));

        LogHelper.debug("start to request AbTest.");
        httpCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> httpCall, Throwable throwable) {// 访问失败
                // 监听网络状态，直到请求成功
                LogHelper.debug("AbTest onFailure.");
                // Only the first failure registers a listener. It retries on every network state
                // change, whether hasNetwork is true or false. Each retry is a new AbTestRequest
                // that passes through the disabled and expiry checks again.
                if (networkListener == null) {
                    networkListener = new NetWorkStateReceiver.NetworkStateListener() {
                        @Override
                        public void onNetworkStateChanged(boolean hasNetwork) {
                            new AbTestRequest(context).requestAbTest();
                        }
                    };
                    NetWorkStateReceiver.getInstance(context).addListener(networkListener);
                }
                // Each failure reports bussId "3" with "0", including failures routed here from
                // onResponse.
                SubscribeStatistic.reportBussId(context,
                        "3", "0");
            }

            @Override
            public void onResponse(Call<ResponseBody> httpCall, Response<ResponseBody> responseBody) {
                LogHelper.debug("AbTest onResponse.");
                try {
                    String jsonStr = new String(responseBody.a().g());
                    // The body bytes are read as a default-charset string, then decrypted with the
                    // key that getDecryptKey chooses for the current server.
                    String decryptStr = DesUtil.decryptDesSafe(getDecryptKey(), jsonStr);
                    LogHelper.debug("Response Body:" + decryptStr);
                    JSONObject jsonY = new JSONObject(decryptStr);
                    // Only status 200 is handled. Any other status ends silently and leaves a
                    // registered listener in place, so a later network change retries.
                    if (jsonY.optInt("status") == 200) {
                        // 请求 abtest 成功
                        AbTest634Manager.handleResponse(context, jsonY, false);
                        if (networkListener != null) {
                            // 若之前监听网络请求，成功后删除监听
                            NetWorkStateReceiver.getInstance(context).removeListener(networkListener);
                            networkListener = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption, parsing or handling errors go to onFailure, which registers the
                    // retry listener and reports the failure.
                    onFailure(httpCall, e);
                }
            }
        });
    }

    /**
     * Six calls over three relative paths, each path with and without an X-Signature header; the
     * query map is passed through unchanged.
     */
    public interface AbTestApi {

        @Headers({"Content-Type: application/json;charset=UTF-8"})
        @retrofit2.q.f_2("cfg")
        Call<ResponseBody> requestCfg(@t Map<String, String> params);

        @Headers({"Content-Type: application/json;charset=UTF-8"})
        @retrofit2.q.f_2("cfg")
        Call<ResponseBody> requestCfgWithSignature(@t Map<String, String> params, @Header("X-Signature") String signature);

        @Headers({"Content-Type: application/json;charset=UTF-8"})
        @retrofit2.q.f_2("abtestcenter/config")
        Call<ResponseBody> requestCenterConfig(@t Map<String, String> params);

        @Headers({"Content-Type: application/json;charset=UTF-8"})
        @retrofit2.q.f_2("abtestcenter/cfg")
        Call<ResponseBody> requestCenterCfg(@t Map<String, String> params);

        @Headers({"Content-Type: application/json;charset=UTF-8"})
        @retrofit2.q.f_2("abtestcenter/cfg")
        Call<ResponseBody> requestCenterCfgWithSignature(@t Map<String, String> params, @Header("X-Signature") String signature);

        @Headers({"Content-Type: application/json;charset=UTF-8"})
        @retrofit2.q.f_2("abtestcenter/config")
        Call<ResponseBody> requestCenterConfigWithSignature(@t Map<String, String> params, @Header("X-Signature") String signature);
    }
}
