/*
 * Chooses an ordering of banner item ids for the subscription banner and remembers the choice in
 * the "sp_key_order_plan" preference. getBannerOrder reuses a saved plan if there is one.
 * Otherwise it waits until the buy channel is known, matches keywords in the campaign name to pick
 * a plan, and falls back to a buy-user or natural plan. uploadCampaignStat reports the saved plan
 * only once, guarded by a flag in the "banner_data" preferences, and maps the plan number back to
 * its keyword label, so both methods rely on the same plan constants.
 */
package com.video.master.subscribe.ui.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cs.bd.buychannel.BuyChannelApi;
import com.video.master.application.WowApplication;
import com.video.master.buychannel.BuyChannelIntegrator;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.SpUtils;
import com.video.master.utils.log.DebugLog;

public class BannerOrderHelper {

    /**
     * Maps plan numbers 1 to 9 to arrays of banner ids. SparseArray.get hands back the stored
     * array itself, so every caller shares one instance.
     */
    private static SparseArray<int[]> ORDER_PLANS = new SparseArray<>();

    private static void putPlan(int plan, int[] order) {
        ORDER_PLANS.put(plan, order);
    }

    static {
        // 自然用户
        putPlan(1, new int[] {1, 3, 7, 8, 2, 6, 0});

        // Plans 1 and 5, 2 and 8, and 6 and 7 hold identical orders but are distinct numbers,
        // which uploadCampaignStat maps to different labels.
        putPlan(2, new int[] {7, 8, 0, 6, 1, 4, 5});

        // 魔术笔
        putPlan(3, new int[] {0, 7, 8, 6, 1, 4, 5});

        // 滤镜
        putPlan(4, new int[] {6, 7, 8, 0, 1, 4, 5});

        // ADW
        putPlan(5, new int[] {1, 3, 7, 8, 2, 6, 0});

        // 让你消失
        putPlan(6, new int[] {0, 6, 1, 4, 5});

        // 恶搞
        putPlan(7, new int[] {0, 6, 1, 4, 5});

        // MAYIYAHEI
        putPlan(8, new int[] {7, 8, 0, 6, 1, 4, 5});

        // 换脸
        putPlan(9, new int[] {8, 7, 0, 6, 1, 4, 5});
    }

    /**
     * Synchronized, so concurrent callers make the decision and write the preference one at a
     * time. A saved plan is reused only if it is nonzero and present in ORDER_PLANS; an unknown
     * saved number falls through to a fresh decision.
     */
    public synchronized static int[] getBannerOrder() {
        int index = SpUtils.getInt("sp_key_order_plan", 0);
        if (index != 0) {
            int[] order = getPlanOrder(index);
            if (order != null) {
                DebugLog.debug("BannerOrder", "采用上次保存的方案:" + index);
                return order;
            }
        }

        // Until the buy channel is known, the natural order is returned without saving, so a later
        // call can still pick a campaign-specific plan.
        if (!BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).isChannelKnown()) {
            DebugLog.debug("BannerOrder", "当前还没识别到买量身份，采用默认顺序(自然)(不保存)");
            return getPlanOrder(PLAN_NATURAL);
        }

        String campaign = BuyChannelInfo.getInstance().getChannel();
        // An empty campaign skips keyword matching and saves the buy-user or natural default.
        if (TextUtils.isEmpty(campaign)) {
            index = getDefaultPlan();
            SpUtils.putInt("sp_key_order_plan", index);
            DebugLog.debug("BannerOrder", "Campagin为空，采用买量判断类型:" + index);
            return getPlanOrder(index);
        } else {
            // Only the text after the first underscore is matched. For example, "abc_magic_x"
            // becomes "magic_x" and selects plan 3, while a keyword that appears only before the
            // first underscore is ignored.
            if (campaign.contains("_")) {
                int underscoreIndex = campaign.indexOf("_");
                campaign = campaign.substring(underscoreIndex + 1, campaign.length());
            }
        }

        // Keywords are tested in a fixed order and the first hit wins, so a campaign containing
        // both "keyword" and "magic" gets the ADW plan.
        if (campaign.contains("keyword")) {
            int[] order = getPlanOrder(PLAN_ADW);
            SpUtils.putInt("sp_key_order_plan", PLAN_ADW);
            DebugLog.debug("BannerOrder", "Campagin内有关键词类型，采用ADW(自然)顺序");
            return order;
        }

        if (campaign.contains("magic")) {
            int[] order = getPlanOrder(PLAN_MAGIC2);
            SpUtils.putInt("sp_key_order_plan", PLAN_MAGIC2);
            DebugLog.debug("BannerOrder", "Campagin内有魔术笔类型，采用魔术笔顺序");
            return order;
        }

        if (campaign.contains("cart")) {
            int[] order = getPlanOrder(PLAN_FILTER);
            SpUtils.putInt("sp_key_order_plan", PLAN_FILTER);
            DebugLog.debug("BannerOrder", "Campagin内有艺术滤镜类型，采用艺术滤镜顺序");
            return order;
        }

        if (campaign.contains("jokeface")) {
            int[] order = getPlanOrder(PLAN_JOKE_FACE);
            SpUtils.putInt("sp_key_order_plan", PLAN_JOKE_FACE);
            DebugLog.debug("BannerOrder", "Campagin内有恶搞，采用买量顺序");
            return order;
        }

        if (campaign.contains("disappear")) {
            int[] order = getPlanOrder(PLAN_WOW79);
            SpUtils.putInt("sp_key_order_plan", PLAN_WOW79);
            DebugLog.debug("BannerOrder", "Campagin内有消失，采用买量顺序");
            return order;
        }

        if(campaign.contains("mayiyahei")){
            int[] order = getPlanOrder(PLAN_MAYI_YAHEI);
            SpUtils.putInt("sp_key_order_plan", PLAN_MAYI_YAHEI);
            DebugLog.debug("BannerOrder", "Campagin内有 MAYIYAHEI，采用买量顺序");
            return order;
        }

        if(campaign.contains("faceswap")){
            int[] order = getPlanOrder(PLAN_FACESWAP);
            SpUtils.putInt("sp_key_order_plan", PLAN_FACESWAP);
            DebugLog.debug("BannerOrder", "Campagin内有换脸，采用买量顺序");
            return order;
        }

        // When no keyword matches, the default is saved, so later calls reuse it even if the
        // campaign changes.
        index = getDefaultPlan();
        SpUtils.putInt("sp_key_order_plan", index);
        DebugLog.debug("BannerOrder", "Campagin所有字段都不匹配，采用买量判断的顺序:" + index);
        return getPlanOrder(index);
    }


    /**
     * Buy users get plan 2 and everyone else gets plan 1.
     */
    private static int getDefaultPlan() {
        if (BuyChannelInfo.getInstance().isBuyUser()) {
            return PLAN_HAVE_SUB;
        } else {
            return PLAN_NATURAL;
        }
    }

    /**
     * Returns null for a plan number that has no stored order.
     */
    private static int[] getPlanOrder(int planType) {
        return ORDER_PLANS.get(planType);
    }

    private static final int PLAN_NATURAL = 1;
    private static final int PLAN_HAVE_SUB = 2;
    private static final int PLAN_MAGIC2 = 3;
    private static final int PLAN_FILTER = 4;
    private static final int PLAN_ADW = 5;
    private static final int PLAN_WOW79 = 6;
    private static final int PLAN_JOKE_FACE = 7;
    private static final int PLAN_MAYI_YAHEI = 8;
    private static final int PLAN_FACESWAP = 9;

    @SuppressLint("ApplySharedPref")
    public static void uploadCampaignStat() {
        Context context = WowApplication.getApplication();
        SharedPreferences sp = context.getSharedPreferences("banner_data", Context.MODE_PRIVATE);
        if (sp.getBoolean("has_upload_campagin_stat", false)) {
            return;
        }

        DebugLog.debug("BannerOrder", "触发campagin上传...");
        sp.edit().putBoolean("has_upload_campagin_stat", true).commit();

        int plan = SpUtils.getInt("sp_key_order_plan", 0);
        // Plan 0 means getBannerOrder never saved a plan, for example because the channel was
        // still unknown, and it is reported as a failure.
        if (plan == 0) {
            StatisticsTools.uploadEvent("u000_campaign_fail");
        } else {
            // Sends the milliseconds elapsed since the buy-channel integrator's start time,
            // together with the plan's keyword label. Plans 1 and 2 and any unknown number send an
            // empty label.
            long time = System.currentTimeMillis() - BuyChannelIntegrator.getInstance().getStartTime();
            String label = "";
            switch (plan) {
                case PLAN_NATURAL:
                case PLAN_HAVE_SUB:
                default:
                    label = "";
                    break;
                case PLAN_MAGIC2:
                    label = "magic";
                    break;
                case PLAN_FILTER:
                    label = "cart";
                    break;
                case PLAN_ADW:
                    label = "keyword";
                    break;
                case PLAN_WOW79:
                    label = "disappear";
                    break;
                case PLAN_JOKE_FACE:
                    label = "jokeface";
                    break;
                case PLAN_MAYI_YAHEI:
                    label = "mayiyahei";
                    break;
                case PLAN_FACESWAP:
                    label = "faceswap";
                    break;
            }
            StatisticsTools.uploadEventPair("a000_campaign_success", String.valueOf(time), label);
        }
    }

}
