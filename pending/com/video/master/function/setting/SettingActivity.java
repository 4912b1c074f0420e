package com.video.master.function.setting;

import android.os.Bundle;
import android.widget.ListView;

import com.video.master.R;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.setting.adapter.SettingAdapter;

/** The settings screen: the list of SettingAdapter, read again whenever the screen comes back. */
public class SettingActivity extends BaseActivity {
    private SettingAdapter adapter;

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
