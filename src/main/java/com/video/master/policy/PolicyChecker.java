/*
 * Reports whether the user accepted the user policy by reading a stored flag from the app
 * preferences. Missing preferences or an unset key count as not agreed.
 */
package com.video.master.policy;

import com.video.master.application.AppCore;
import com.video.master.preference.ABTestManager;

public class PolicyChecker {

    public static boolean isUserAgreed() {
        return checkUserAgreed();
    }

    /**
     * 检查用户是否接受协议
     */
    public static boolean checkUserAgreed(){
        ABTestManager prf = AppCore.getInstance().getPrefs();
        if (prf != null) {
            return prf.getBoolean("key_has_agree_user_policy", false);
        }
        return false;
    }
}
