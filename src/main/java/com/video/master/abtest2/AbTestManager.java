/*
 * Fetches A/B test groups for a set of listeners from the A/B test center service and reports
 * retention for the returned test and filter ids. fetchAbTests builds one request from device,
 * country and channel data using each listener's id as a test id. The response is parsed into
 * groups keyed by parser type. Each listener's onResult is posted to the main thread, and its
 * applyResult runs directly in the response callback. The retention batch is reported only if at
 * least one applyResult returns true. On a request error or exception, every listener gets a null
 * result.
 */
package com.video.master.abtest2;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.cpcphone.abtestcenter.AbtestCenterService;
import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.utils.net.request.THttpRequest;
import com.video.master.abtest.ABTest;
import com.video.master.abtest.config.AbTestGroup;
import com.video.master.abtest.config.AbTestItem;
import com.video.master.abtest.config.AbTestParser;
import com.video.master.abtest.parser.SubscribeConfigParser;
import com.video.master.application.ThreadUtils;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.greendao.entity.ABTestUploadFixBean;
import com.video.master.utils.CountryUtils;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.clientinfo.DeviceIds;
import com.video.master.utils.log.DebugLog;

import java.util.Arrays;

import org.json.JSONObject;

public class AbTestManager {
    /**
     * Computed once with false, so this is always MAIN_PACKAGE.
     */
    public static final AbtestCenterService.Builder.Entrance defaultEntrance = selectEntrance(false);

    private static AbtestCenterService.Builder.Entrance selectEntrance(boolean debug) {
        if (debug) {
            return AbtestCenterService.Builder.Entrance.TEST;
        }
        return AbtestCenterService.Builder.Entrance.MAIN_PACKAGE;
    }

    /**
     * 拉取AB测试结果
     */
    public static void fetchAbTests(Context pContext, final AbTestListener[] pListeners, final AbTestParser[] pParsers) {
        // With no listeners there are no test ids, so no request is made.
        if (pListeners == null || pListeners.length == 0) return;
        final int count = pListeners.length;
        final int[] sids = new int[count];
        for (int i = 0; i < count; i++) sids[i] = pListeners[i].getId();
        final Context context = pContext.getApplicationContext();
        int productId = 201;
        int productIdProtocol = 295;
        final int versionCode = DeviceIds.getVersionCode(pContext);
        String country = CountryUtils.getCountry();
        String userChannel = BuyChannelInfo.getInstance().getBuyChannel();
        // Stops at the first 702. For ids [695, 702], userChannel becomes the subscribe channel;
        // without a 702 it stays the buy channel.
        for (int sid : sids) {
            if (sid == 702) {
                // 订阅使用订阅的渠道号
                userChannel = BuyChannelInfo.getInstance().getSubscribeChannel();
                break;
            }
        }
        int installDays = TimeUtils.getInstallDays();
        String androidId = DeviceIds.getAndroidId(pContext);
        boolean upgradeUser = ABTest.getInstance().isUpgradeUser();
        DebugLog.debug("AbTestService", "请求信息: SID : " + Arrays.toString(sids) + ", 产品ID : " + productId + " , 19协议产品ID : " + productIdProtocol
                + " , 版本号：" + versionCode + " , 国家: " + country + " , 买量渠道: " + userChannel + " , 安装天数(最小为1)：" + installDays + " , Android Id : "
                + androidId + " , 升级用户 : " + upgradeUser);
        AbtestCenterService.Builder builder = new AbtestCenterService.Builder();
        builder.testIds(sids);
        builder.appId(productId);
        builder.channelId(productIdProtocol);
        builder.versionCode(versionCode);
        builder.country(country);
        builder.buyChannel(userChannel);
        builder.entrance(defaultEntrance);
        builder.installDays(installDays);
        builder.androidId(androidId);
        // 1 marks an upgrade user and 2 any other user.
        builder.upgradeType(upgradeUser ? 1 : 2);
        builder.channelType(BuyChannelInfo.getInstance().getChannelType());
        final AbtestCenterService service = builder.build(context);
        // If building the URL or the request throws ParamException, only the error is logged. No
        // listener callback runs.
        try {
            final String url = service.getUrl();
            DebugLog.debug("AbTestService", "请求Url：" + url);
            // Copied into a final local so the anonymous callback can capture the channel, which
            // the loop above may have reassigned.
            final String finalUserChannel = userChannel;
            service.request(new AbtestCenterService.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    DebugLog.debug("AbTestService", "sid: " + Arrays.toString(sids) + ", response: " + response);
                    // Never null; a parse failure leaves the affected groups out, so their
                    // listeners then get a null group.
                    final SparseArray<AbTestGroup> results = parseResults(response, pParsers);
                    // Only the first parser is checked, so session stats are reported when that
                    // parser is a SubscribeConfigParser.
                    if (pParsers[0] instanceof SubscribeConfigParser) {
                        DebugLog.debug("AbTestService", "收到[702]Ab拉取成功的回调，记录当前时间");
                        AbTestService2.getInstance(pContext).reportSessionStats();
                    }

                    // 返回未处理的结果
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            for (final AbTestListener listener : pListeners) {
                                // A group is found only when its parser's type equals this
                                // listener's id. Otherwise the listener receives null.
                                listener.onResult(results.get(listener.getId()));
                            }
                        }
                    });
                    // 应用处理结果
                    boolean hasResult = false;
                    // Index i in testIds and filterGroupIds matches sids[i], and
                    // reportRetentionBatch relies on that alignment.
                    final int[] testIds = new int[count];
                    final int[] filterGroupIds = new int[count];
                    for (int i = 0; i < count; i++) {
                        final AbTestListener listener = pListeners[i];
                        ABTestUploadFixBean upload = new ABTestUploadFixBean(listener.getId());
                        AbTestGroup group = results.get(listener.getId());
                        if (group != null) {
                            upload.setABTestId(group.getAbtestId());
                            upload.setFilterId(group.getFilterId());
                            DebugLog.info("AbTestService", "记录留存统计 : AB Test ID : " + upload.getABTestId() + ", filterId: " + upload.getFilterId() + ", BusinessId: " + upload.getBusinessId());
                        } else {
                            // -1 for both ids marks that the server returned no group for this
                            // business id.
                            upload.setABTestId(-1);
                            upload.setFilterId(-1);
                            DebugLog.info("AbTestService", "记录留存统计 : 未从服务器获取到配置的情况, 传 -1 -1, BusinessId: " + upload.getBusinessId());
                        }
                        // The OR keeps hasResult true once any listener reports a result, and
                        // every listener's applyResult still runs.
                        hasResult |= listener.applyResult(finalUserChannel, upload);
                        testIds[i] = upload.getABTestId();
                        filterGroupIds[i] = upload.getFilterId();
                    }
                    if (hasResult) {
                        reportRetentionBatch(context, sids, testIds, filterGroupIds);
                    }
                }

                @Override
                public void onError(THttpRequest hhRequest, String content, int code) {
                    DebugLog.debug("AbTestService", "response : " + content + " code :" + code);
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            for (AbTestListener listener : pListeners) {
                                listener.onResult(null);
                            }
                        }
                    });
                }

                @Override
                public void onException(THttpRequest hhRequest, int error) {
                    DebugLog.debug("AbTestService", "code : " + error);
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            for (AbTestListener listener : pListeners) {
                                listener.onResult(null);
                            }
                        }
                    });
                }
            });
        } catch (ParamException e) {
            DebugLog.error("AbTestService", e.getErrorMessage());
        }
    }

    /**
     * Returns datas.infos only when status is 200. A non-200 status, malformed JSON or a missing
     * key returns null.
     */
    @Nullable
    public static JSONObject extractInfos(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("status") == 200) {
                return json.getJSONObject("datas").getJSONObject("infos");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a map from parser type to parsed group. If the top-level JSON is invalid or the
     * status is not 200, the map is returned empty.
     */
    private static SparseArray<AbTestGroup> parseResults(String pResp, AbTestParser[] pParsers) {
        SparseArray<AbTestGroup> results = new SparseArray<>();
        try {
            JSONObject json = new JSONObject(pResp);
            if (json.getInt("status") == 200) {
                JSONObject datas = json.getJSONObject("datas");
                boolean multiResult = pParsers.length > 1;
                JSONObject groupJson;
                for (AbTestParser parser : pParsers) {
                    // A missing key or a failing parser skips only that parser; the other parsers
                    // are still parsed.
                    try {
                        // With several parsers each reads its own key, so types 702 and 695 read
                        // infos_702 and infos_695. A single parser reads plain infos.
                        groupJson = multiResult ? datas.optJSONObject("infos_" + parser.getType()) : datas.optJSONObject("infos");
                        if (groupJson != null) {
                            results.put(parser.getType(), AbTestGroup.parse(groupJson, parser));
                        }
                    } catch (Exception e) {
                        DebugLog.error("AbTestService", "parse failed, type: " + parser.getType() + ", " + e);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("AbTestService", "parse failed: " + e);
        }
        return results;
    }

    /**
     * Uploads one retention record under product id 295, but only for business ids 702 and 695.
     * Any other id is ignored.
     */
    public static void reportRetention(Context pContext, ABTestUploadFixBean upload) {
        final Context context = pContext.getApplicationContext();
        if (upload.getBusinessId() == 702 || upload.getBusinessId() == 695) {
            DebugLog.error("AbTestService", "真正的留存统计：" + upload.toString());
            AbtestCenterService.uploadRetention(context, 295, upload.getBusinessId(), upload.getABTestId(), upload.getFilterId());
        }
    }

    /**
     * 上报Ab test 留存统计
     */
    public static void reportRetentionBatch(Context pContext, int[] pBusinessIds, int[] pBusinessTypes, int[] pFilterGroupIds) {
        pContext = pContext.getApplicationContext();
        int[] rightBusinessIds = new int[2];
        int[] rightBusinessTypes = new int[2];
        int[] rightFilterGroupIds = new int[2];
        int index = 0;
        for (int i = 0; i < pBusinessIds.length && index < 2; i++) {
            if (pBusinessIds[i] == 702 || pBusinessIds[i] == 695) {
                rightBusinessIds[index] = pBusinessIds[i];
                rightBusinessTypes[index] = pBusinessTypes[i];
                rightFilterGroupIds[index] = pFilterGroupIds[i];
                index++;
            }
        }
        DebugLog.error("AbTestService", "真正的留存统计：" + Arrays.toString(rightBusinessIds));
        // The arrays are always length 2, even when fewer matches were found.
        AbtestCenterService.uploadRetention(pContext, 295, rightBusinessIds, rightBusinessTypes, rightFilterGroupIds);
    }

    /**
     * Contract between fetchAbTests and each test's consumer.
     */
    public interface AbTestListener<T extends AbTestItem> {
        /**
         * Sent as a test id in the request and used to look up this listener's group in the parsed
         * results.
         */
        int getId();

        /**
         * Receives the channel sent with the request and a bean already filled with the test and
         * filter ids, or -1 for both. Returns true if this result should be reported for
         * retention.
         */
        boolean applyResult(String channel, ABTestUploadFixBean upload);

        /**
         * Called on the main thread with the parsed group, or null when no group was parsed or the
         * request failed.
         */
        void onResult(AbTestGroup<T> pResult);
    }
}
