package com.cs.bd.infoflow.sdk.core.util;

import android.app.Activity;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.activity.base.ProxyActivity;

/** Helpers of the info flow's views. */
public class ViewUtils {

    /** The page that the view is shown on: its proxy's class name, the activity's otherwise, or "". */
    public static String getPageTag(View view) {
        Activity activity = CSdkUtils.findActivity(view);
        if (activity instanceof ProxyActivity && ((ProxyActivity) activity).getProxy() != null) {
            return ((ProxyActivity) activity).getProxy().getClass().getName();
        }
        return activity != null ? activity.getClass().getName() : "";
    }
}
