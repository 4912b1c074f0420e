/*
 * Fetches an A/B configuration over HTTP with Retrofit, decrypts and caches it, then moves on to a
 * splash request. requestAbTestIfNeeded first checks the disabled flag and isCacheExpired. It then
 * builds a Retrofit instance from getBaseUrl and createHttpClient, takes an endpoint from
 * createCall and enqueues the call. A response is decrypted with getDesKey. A status-200 result is
 * cached through AbTestCache and drops any pending network listener. onFailure registers one
 * static network listener that starts a new request on each connectivity change. lastRequestTime
 * and netWorkCallback are static and shared by all instances.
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
import com.cs.bd.subscribe.abtest.signature.SignatureHelper;
import com.cs.bd.subscribe.client.BuyChannel;
import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.core.SubscribeInfo;
import com.cs.bd.subscribe.core.splash.SplashAbTestRequest;
import com.cs.bd.subscribe.receiver.NetWorkStateReceiver;
import com.cs.bd.subscribe.statistic.RequestErrorStatistic;
import com.cs.bd.subscribe.statistic.SubscribeStatistic;
import com.cs.bd.subscribe.util.ControlUriHolder;
import com.cs.bd.subscribe.util.DeviceInfo;
import com.cs.bd.subscribe.log.LogHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.y;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

public class AbTestRequester {

    Context context;
    /**
     * Captured at construction; both callbacks compare it with the current purchase info and drop
     * the result if it changed while the call was in flight.
     */
    private final BuyChannel purchaseInfo;
    /**
     * Static; set to the current time when a request is enqueued and when the valid-cache path
     * issues a splash request.
     */
    public static long lastRequestTime = 0;

    /**
     * Three paths, each with an unsigned variant and a signed variant that also sends an
     * X-Signature header; paths are relative to the Retrofit base URL.
     */
    public interface AbTestApi {

        @Headers("Content-Type: application/json;charset=UTF-8")
        @GET("abtestcenter/config")
        Call<ResponseBody> getConfigCenter(@QueryMap Map<String, String> map);

        @Headers("Content-Type: application/json;charset=UTF-8")
        @GET("abtestcenter/cfg")
        Call<ResponseBody> getCfgCenter(@QueryMap Map<String, String> map);

        // 签名
        @Headers("Content-Type: application/json;charset=UTF-8")
        @GET("abtestcenter/config")
        Call<ResponseBody> getConfigCenterSigned(@QueryMap Map<String, String> map,
                                                 @Header("X-Signature") String signature);

        @Headers("Content-Type: application/json;charset=UTF-8")
        @GET("abtestcenter/cfg")
        Call<ResponseBody> getCfgCenterSigned(@QueryMap Map<String, String> map,
                                              @Header("X-Signature") String signature);

        @Headers("Content-Type: application/json;charset=UTF-8")
        @GET("cfg")
        Call<ResponseBody> getCfg(@QueryMap Map<String, String> map);

        @Headers("Content-Type: application/json;charset=UTF-8")
        @GET("cfg")
        Call<ResponseBody> getCfgSigned(@QueryMap Map<String, String> map,
                                        @Header("X-Signature") String signature);
    }

    public AbTestRequester(Context context) {
        this.context = context;
        purchaseInfo = AdEventReporter.getInstance(context).getSubscribeInfo().getBuyChannel();
    }

    /**
     * Static and assigned only while null, so at most one listener is registered across all
     * requesters until a successful response clears it.
     */
    private static NetWorkStateReceiver.NetWorkStateListener netWorkCallback;

    /**
     * 创建一个支持https的okhttp
     */
    public static y createHttpClient() {

        y.b clientBuilder = new y.b();
        clientBuilder.l(true);
        // 超时均为 60 秒
        clientBuilder.e(60L, TimeUnit.SECONDS);
        clientBuilder.k(60L, TimeUnit.SECONDS);
        clientBuilder.m(60L, TimeUnit.SECONDS);
        y client = clientBuilder.b();

        // 使用系统默认的证书与主机名校验
        return client;
    }

    private String signUrl(String baseUrl, String cfg, Map<String, String> params) {
        StringBuffer stringBuffer = new StringBuffer(baseUrl + cfg);
        stringBuffer.append("?");
        for (String oneParam : params.keySet()) {
            String paramValue = params.get(oneParam);
            try {
                // If encoding throws, the raw value fetched just above is appended instead.
                paramValue = URLEncoder.encode(params.get(oneParam), "UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            stringBuffer.append(oneParam + "=" + paramValue + "&");
        }
        // Removes the trailing "&"; with an empty map it removes the "?" instead.
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return SignatureHelper.sign(context, stringBuffer.toString(), 0, null);
    }

    /**
     * Reads one of two timestamp and parameter pairs from shared preferences, depending on
     * isUseSplashResources. With no stored values the time is 0 and the parameters are "", so a
     * first run always counts as expired.
     */
    public boolean isCacheExpired() {
        SubscribeInfo subscribeInfo = AdEventReporter.getInstance(context).getSubscribeInfo();
        Context context = this.context;
        SharedPreferences sp = MPSPImpl.getSharedPreferences(context, "subscribeSdkCfg", Context.MODE_PRIVATE);
        LogHelper.info("SubscribeAb canRequest ->  use SplashResources : " + !AdEventReporter.isUseSplashResources(this.context));
        long lastRequestTime = 0;
        String registerParams = "";
        if (AdEventReporter.isUseSplashResources(this.context)) {
            lastRequestTime = sp.getLong("SAbBean610_last_req_time_without_SR", 0);
            registerParams = sp.getString("SAbBean610_data_prams_without_SR", "");
        } else {
            lastRequestTime = sp.getLong("SAbBean610_last_req_time", 0);
            registerParams = sp.getString("SAbBean610_data_prams", "");
        }
        // Expired after 28,200,000 ms (7 h 50 min), or when the stored "buyChannel&userFrom"
        // differs from the current one. For example, stored "abc&x" against a current userFrom of
        // "y" counts as expired even one minute after the last request.
        return System.currentTimeMillis() - lastRequestTime > 28200000L
                || !registerParams.equals(subscribeInfo.getBuyChannel().getBuyChannel()
                + "&" + subscribeInfo.getBuyChannel().getUserFrom());
    }

    /**
     * A control URI takes precedence over the config-center flag, and within either choice
     * isSignEnabled picks the signed variant. For signed calls buildParams runs twice: once for
     * the query and once for the signed string.
     */
    protected Call<ResponseBody> createCall(AbTestApi abTestApi) {
        Product product = AdEventReporter.getInstance(context).getProduct();
        Uri controlUri = ControlUriHolder.getInstance(context).getControlUri();

        if (controlUri != null) {
            if (product.isSignEnabled()) {
                // The path given to signUrl matches the @GET path of the method called, so the
                // signed URL mirrors the requested one.
                return abTestApi.getCfgSigned(buildParams(), signUrl(getBaseUrl(), "cfg", buildParams()));
            }
            return abTestApi.getCfg(buildParams());
        }

        if (product.isConfigCenter()) {
            if (product.isSignEnabled()) {
                return abTestApi.getCfgCenterSigned(buildParams(), signUrl(getBaseUrl(), "abtestcenter/cfg", buildParams()));
            }
            return abTestApi.getCfgCenter(buildParams());
        } else {
            if (product.isSignEnabled()) {
                return abTestApi.getConfigCenterSigned(buildParams(), signUrl(getBaseUrl(), "abtestcenter/config", buildParams()));
            }
            return abTestApi.getConfigCenter(buildParams());
        }
    }

    /**
     * Uses the same condition as the endpoint choice, config center or control URI, so the key
     * matches the endpoint family that produced the response. Otherwise the key is Base64-decoded
     * from a fixed string, and a decode failure leaves an empty key.
     */
    protected String getDesKey() {
        String des;
        if (AdEventReporter.getInstance(context).getProduct().isConfigCenter()
                || ControlUriHolder.getInstance(context).getControlUri() != null) {
            des = "YOUR_DES_KEY";
        } else {
            try {
                des = Base64.decodeToString("Z29tb19hYnRlc3RfMTYxMjE2", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                des = "";
            }
        }
        return des;
    }

    /**
     * Gathers product, device and channel fields. entrance becomes "999" for a special entrance,
     * isupgrade is "1" or "2", and user_from is left out when null or the text "null". Each value
     * is then URL-encoded.
     */
    protected Map<String, String> buildParams() {
        Product product = AdEventReporter.getInstance(context).getProduct();
        SubscribeInfo subscribeInfo = AdEventReporter.getInstance(context).getSubscribeInfo();

        Map<String, String> map = new HashMap<>();
        map.put("gzip", "0");
        map.put("cid", product.getCid());
        map.put("entrance", AdEventReporter.getInstance(context).isSpecialEntrance()
                ? "999" : product.getEntrance());
        map.put("cversion", AppUtils.getAppVersionCode(context) + "");
        map.put("local", DeviceInfo.getLocal(context));
        // Put even when null; URLEncoder.encode throws on null, so the loop below leaves the entry
        // out of the result. buychannel is guarded by the null check on the next line.
        map.put("utm_source", subscribeInfo.getBuyChannel().getBuyChannel());
        if (subscribeInfo.getBuyChannel().getBuyChannel() != null)
            map.put("buychannel", subscribeInfo.getBuyChannel().getBuyChannel());
        if (subscribeInfo.getBuyChannel().getUserFrom() != null
                && !subscribeInfo.getBuyChannel().getUserFrom().equals("null"))
            map.put("user_from", subscribeInfo.getBuyChannel().getUserFrom() + "");
        map.put("cdays", String.valueOf(DaysCalculator.calculateDays(context)));
        map.put("isupgrade", subscribeInfo.isUpgrade() ? "1" : "2");
        map.put("aid", DeviceInfo.getAid(context));
        map.put("pkgname", context.getPackageName());
        map.put("sid", "610");
        map.put("prodkey", product.getProdKey());
        LogHelper.info("Subscribe AbTest request params：" + map.toString());

        //将所有的参数进行UTF-8的URLEncode
        Map<String, String> encodedMap = new HashMap<String, String>();
        // An entry whose encoding throws is dropped from encodedMap rather than sent unencoded.
        for (String key : map.keySet()) {
            String encodeValue = map.get(key);
            try {
                encodeValue = URLEncoder.encode(map.get(key), "UTF-8");
                encodedMap.put(key, encodeValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return encodedMap;
    }

    protected String getBaseUrl() {
        Product product = AdEventReporter.getInstance(context).getProduct();
        String scheme;
        String host;
        Uri uri = ControlUriHolder.getInstance(context).getControlUri();
        if (uri != null) {
            scheme = uri.getScheme();
        } else {
            scheme = null;
        }
        if (uri != null) {
            host = uri.getHost();
        } else {
            host = null;
        }
        String baseUrl;
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
            baseUrl = scheme + "://control." + host + "/";
        } else if (product.isConfigCenter()) {
            baseUrl = "https://abtest.config.example/";
        } else {
            try {
                baseUrl = Base64.decodeToString("aHR0cDovL2FidGVzdC5nb2ZvcmFuZHJvaWQuY29tLw==", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                baseUrl = "";
            }
        }
        LogHelper.info("Subscribe AbTest request baseUrl：" + baseUrl);
        return baseUrl;
    }

    public void requestAbTest() {
        requestAbTestIfNeeded(false);
    }

    /**
     * force bypasses only the cache check; a disabled A/B test still returns at once.
     */
    public void requestAbTestIfNeeded(boolean force) {
        if (AdEventReporter.isAbTestDisabled(context)) {
            LogHelper.info("Client set not use Subscribe AbTest, don't request ab610.");
            return;
        }

        if (!isCacheExpired() && !force) {
            LogHelper.info("Subscribe AbTest has effective cache, don't request.");
            // With a valid cache and isUseSplashResources false, a splash request is issued and
            // lastRequestTime is stamped. When it is true, only the buy channel is saved.
            if (!AdEventReporter.isUseSplashResources(context)) {
                lastRequestTime = System.currentTimeMillis();
                (new SplashAbTestRequest(context, purchaseInfo)).request();
            } else {
                AdEventReporter.getInstance(context).saveBuyChannel(purchaseInfo);
                LogHelper.info("Client not use SplashResources, don't request SplashResources.");
            }
            return;
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getBaseUrl());
        builder.client(createHttpClient());
        Retrofit retrofit = builder.build();
        AbTestApi abTestApi = retrofit.create(AbTestApi.class);
        Call<ResponseBody> call = createCall(abTestApi);

        LogHelper.info("start to request Subscribe AbTest.|| userFrom:" + purchaseInfo.getUserFrom()
                + "||buyChannel:" + purchaseInfo.getBuyChannel());
        AdEventReporter.setAbTestRequesting(true);
        lastRequestTime = System.currentTimeMillis();
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogHelper.info("Subscribe AbTest onResponse. || userFrom:" + purchaseInfo.getUserFrom() + "||buyChannel:" + purchaseInfo.getBuyChannel());
                // Stale responses return before any caching, statistics or buy-channel save.
                if (!AdEventReporter.getInstance(context).isPurchaseInfoSame(purchaseInfo)) {
                    LogHelper.warn("The requested purchase quantity information is different from the current purchase quantity information");
                    return;
                }
                try {
                    // Retrofit gives a null body for unsuccessful HTTP responses; the resulting
                    // exception is caught below and routed to onFailure.
                    byte[] data = response.body().bytes();
                    // Decoded with the platform default charset before DES decryption.
                    String ciphertext = new String(data);
                    String decrypted = DesUtil.decryptDesSafe(getDesKey(), ciphertext);
                    LogHelper.info("Response Body:" + decrypted);
                    JSONObject cfgJson = new JSONObject(decrypted);
                    // A missing status reads as -1 and goes to the error report below.
                    int status = cfgJson.optInt("status", -1);
                    String message = cfgJson.optString("message", "");
                    if (status == 200) {
                        // cache
                        AbTestCache.setRepJson(cfgJson);
                        // A success removes any retry listener left by an earlier failure.
                        if (netWorkCallback != null) {
                            NetWorkStateReceiver.getInstance(context).unregister(netWorkCallback);
                            netWorkCallback = null;
                        }
                        SplashAbTestRequest splashAbTestRequest = new SplashAbTestRequest(context, purchaseInfo);
                        // Only the else branch calls parseAndSave and saves the buy channel here.
                        if (!AdEventReporter.isUseSplashResources(context) && splashAbTestRequest.isNeedRequest()) {
                            splashAbTestRequest.request();
                        } else {
                            AbTestCache.parseAndSave(context, cfgJson, false, true);
                            LogHelper.info("Client not use SplashResources, don't request SplashResources.");
                            AdEventReporter.getInstance(context).saveBuyChannel(purchaseInfo);
                        }
                    } else {
                        // A non-200 status is reported but registers no network listener; only
                        // onFailure does that.
                        RequestErrorStatistic.report(context, "610", -1, status, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption, parsing and I/O errors go through the same path as network
                    // failures, so they also register the retry listener.
                    onFailure(call, e);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogHelper.info("Subscribe AbTest onFailure.");
                // Reported before the stale-purchase check, so even a discarded failure is
                // counted.
                SubscribeStatistic.reportConfig(context, "3", "0", -1L);
                if (!AdEventReporter.getInstance(context).isPurchaseInfoSame(purchaseInfo)) {
                    LogHelper.warn("The requested purchase quantity information is different from the current purchase quantity information");
                    return;
                }
                if (netWorkCallback == null) {
                    // The connectivity flag is not read: any change starts a new requestAbTest,
                    // which still honours the cache check.
                    netWorkCallback = new NetWorkStateReceiver.NetWorkStateListener() {
                        @Override
                        public void onNetWorkChanged(boolean isConnected) {
                            AbTestRequester abTestRequester = new AbTestRequester(context);
                            abTestRequester.requestAbTest();
                        }
                    };
                    NetWorkStateReceiver.getInstance(context).register(netWorkCallback);
                }
                // The buy channel is saved even though no configuration was received.
                AdEventReporter.getInstance(context).saveBuyChannel(purchaseInfo);
            }

        });
    }
}
