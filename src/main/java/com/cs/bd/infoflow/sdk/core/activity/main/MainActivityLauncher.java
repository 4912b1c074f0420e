package com.cs.bd.infoflow.sdk.core.activity.main;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.cs.bd.infoflow.sdk.core.activity.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;
import com.cs.bd.infoflow.sdk.core.noti.NotiBean;

/** Opens the info screen on the item that a notification announced. */
public class MainActivityLauncher {

    public static void launch(Context context, @NonNull NotiBean notiBean) {
        Intent intent = ProxyActivity.createIntent(ProxyActivity.class, context, NewsActivityProxy.class);
        intent.putExtra(NewsActivityProxy.EXTRA_INFO_BEAN, notiBean.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the info screen from an entrance: the news tabs. */
    public static void launch(Context context) {
        Intent intent = ProxyActivity.createIntent(ProxyActivity.class, context, MainActivityProxy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
