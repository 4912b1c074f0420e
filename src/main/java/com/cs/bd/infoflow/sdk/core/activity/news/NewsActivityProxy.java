/*
 * Shows one news item from the JSON that the intent's "info_bean" extra carries, in a title view
 * over a body view built in code. A new intent reuses the same views.
 */
package com.cs.bd.infoflow.sdk.core.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.activity.base.ActivityProxy;
import com.cs.bd.infoflow.sdk.core.noti.NotiBean;
import com.cs.bd.infoflow.sdk.core.util.Logger;

import org.json.JSONException;

/** The news detail page: the title and text of the news item that the intent carries ("info_bean"). */
public class NewsActivityProxy extends ActivityProxy {
    public static final String EXTRA_INFO_BEAN = "info_bean";

    private TextView titleView;
    private TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The padding is 16 dp turned into pixels and truncated by the cast: at density 2.0 that
        // is 32 px, and at 1.5 it is 24 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(activity);
        // setTextSize(float) reads the number as sp, so the title follows the user's font scale.
        titleView.setTextSize(20);
        contentView = new TextView(activity);
        root.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.setContentView(root);
        // The views must exist before this call, because show writes into them.
        show(activity.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // AbsProxyActivity has already stored this intent with setIntent, so both paths read the
        // same extra.
        show(intent);
    }

    private void show(Intent intent) {
        // A null intent gives a null json, which goes to NotiBean.parse like a missing extra.
        String json = intent != null ? intent.getStringExtra(EXTRA_INFO_BEAN) : null;
        try {
            NotiBean bean = NotiBean.parse(json);
            titleView.setText(bean.getTitle());
            contentView.setText(bean.getContent());
        } catch (JSONException | RuntimeException e) {
            // Any parse failure, checked or runtime, only logs. The views keep their old text, or
            // stay empty on first create.
            Logger.log("NewsActivityProxy", "show: no news item in ", json);
        }
    }
}
