package com.cs.bd.infoflow.sdk.core.activity.main;

import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.InfoFlowLayoutRes;
import com.cs.bd.infoflow.sdk.core.activity.base.ActivityProxy;

/** The info flow's main page: the news tabs (InfoFlowMainView), its pages told when the page shows or hides. */
public class MainActivityProxy extends ActivityProxy {
    private InfoFlowMainView mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().setContentView(InfoFlowLayoutRes.cl_infoflow_main);
        mainView = getActivity().findViewById(com.cs.bd.infoflow.sdk.core.InfoFlowIdRes.cl_infoflow_main);
    }

    @Override
    public void onResume() {
        mainView.getViewPager().onActivityResume();
    }

    @Override
    public void onPause() {
        mainView.getViewPager().onActivityPause();
    }
}
