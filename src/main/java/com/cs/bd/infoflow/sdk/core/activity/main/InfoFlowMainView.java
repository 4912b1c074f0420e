/*
 * Hosts the info-flow screen's tab strip, page pager and settings button, and wires them together
 * once the layout's children exist. onFinishInflate looks up the three children and hands the
 * pager to the tab strip so the tabs follow the pages. A click on the settings image opens the
 * settings screen and records the click.
 */
package com.cs.bd.infoflow.sdk.core.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.InfoFlowIdRes;
import com.cs.bd.infoflow.sdk.core.activity.base.ActivityUtils;
import com.cs.bd.infoflow.sdk.core.activity.setting.SettingLauncher;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.ViewUtils;

/**
 * InfoFlow主界面
 */
public class InfoFlowMainView extends LinearLayout implements View.OnClickListener {
    private InfoFlowTabLayout tabLayout;
    private InfoFlowViewPager viewPager;
    private ImageView settingView;

    public InfoFlowMainView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoFlowMainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InfoFlowTabLayout getTabLayout() {
        return tabLayout;
    }

    public InfoFlowViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onClick(View clickedView) {
        Logger.debug("InfoFlowMainView","onClick"+ clickedView);
        // The settings source is derived from the page tag read off this view, and it is passed to
        // the launcher with a null second argument.
        if(clickedView == settingView){
            int source = ActivityUtils.getSettingSource(ViewUtils.getPageTag(this));
            SettingLauncher.launch(getContext(), null, source);
            StatisticsReporter.reportSettingClick(getContext());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        settingView = findViewById(InfoFlowIdRes.cl_infoflow_main_setting);
        settingView.setOnClickListener(this);
        viewPager = findViewById(InfoFlowIdRes.cl_infoflow_viewPager);
        tabLayout = findViewById(InfoFlowIdRes.cl_infoflow_tabLayout);
        tabLayout.setup(viewPager);

    }
}
