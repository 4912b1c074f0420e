package com.video.master.function.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.video.master.R;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.setting.adapter.SettingAdapter;
import com.video.master.utils.BrowserUtils;

/** The settings screen: the list of SettingAdapter, read again whenever the screen comes back. */
public class SettingActivity extends BaseActivity {
    private SettingAdapter adapter;

    /** Opens the app's page in Google Play, in any market app when Play is absent. */
    public static void openRatePage(Activity activity) {
        String uri = "market://details?id=" + activity.getPackageName();
        if (!BrowserUtils.openUri(activity, "android.intent.action.VIEW", uri, "com.android.vending")) {
            BrowserUtils.openUrl(activity, uri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);
        findViewById(R.id.function_setting_back).setOnClickListener(v -> finish());
        adapter = new SettingAdapter(this);
        ListView list = findViewById(R.id.function_setting_list);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.refresh();
    }
}
