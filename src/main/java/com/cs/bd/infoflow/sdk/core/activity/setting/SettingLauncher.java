package com.cs.bd.infoflow.sdk.core.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.activity.base.ProxyActivity;

/** Opens the info flow's settings page. */
public class SettingLauncher {

    /**
     * @param extras passed on to the page, may be null
     * @param source where it was opened from (ActivityUtils.getSettingSource)
     */
    public static void launch(Context context, Bundle extras, int source) {
        Intent intent = ProxyActivity.createIntent(ProxyActivity.class, context, SettingActivityProxy.class)
                .putExtra(SettingActivityProxy.EXTRA_SOURCE, source);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
