/*
 * Builds a settings page in code with a title and a single switch, and saves the switch straight
 * into AdSettings' entrance mode.
 */
package com.cs.bd.infoflow.sdk.core.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.activity.base.ActivityProxy;
import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.video.master.R;

/** The info flow's settings page: how its entrance shows without the overlay permission. */
public class SettingActivityProxy extends ActivityProxy {
    /**
     * SettingLauncher puts the caller's source int, from ActivityUtils, under this key.
     */
    public static final String EXTRA_SOURCE = "setting_source";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText(R.string.cl_infoflow_setting);
        title.setTextSize(20);
        root.addView(title);
        Switch prompt = new Switch(activity);
        // With an id, the framework saves and restores the switch's checked state when the
        // activity is recreated.
        prompt.setId(R.id.cl_infoflow_setting_prompt);
        prompt.setText(R.string.cl_infoflow_setting_prompt);
        // The switch is on only for mode 1. Any other stored value, 0 or 2 for example, shows it
        // off.
        prompt.setChecked(AdSettings.getInstance(activity).getEntranceMode() == 1);
        // The listener is attached after setChecked, so the first setChecked call does not write
        // the mode back.
        prompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Every toggle writes 1 or 0 at once. A stored 2 shows as off, and switching on
                // then off stores 0, not 2.
                AdSettings.getInstance(activity).setEntranceMode(checked ? 1 : 0);
            }
        });
        root.addView(prompt);
        activity.setContentView(root);
    }
}
