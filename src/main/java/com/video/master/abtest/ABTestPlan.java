/*
 * Lists the A/B test plan identifiers and stores the chosen plan under key_ab_test_test_plan in
 * the default PreferenceStore, where ABTest reads it back as its test plan.
 */
package com.video.master.abtest;

import android.content.Context;

import com.video.master.preference.PreferenceStore;

public class ABTestPlan {
    public static final String PLAN_A = "plan_a";
    public static final String PLAN_B = "plan_b";
    public static final String PLAN_C = "plan_c";
    public static final String PLAN_D = "plan_d";
    public static final String PLAN_E = "plan_e";
    public static final String PLAN_F = "plan_f";
    public static final String PLAN_HOME = "plan_home";
    public static final String PLAN_NONE = "plan_none";
    public static final String PLAN_TEST_POWER = "plan_test_power";

    public static void startPlan(Context context, String plan) {
        PreferenceStore instance = PreferenceStore.getDefault(context);
        // beginEdit and commit bracket the single write.
        instance.beginEdit();
        instance.putString("key_ab_test_test_plan", plan);
        instance.commit();
    }
}
