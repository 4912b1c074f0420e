package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info flow's layouts (R.layout) under the names that its views inflate. */
public class InfoFlowLayoutRes {
    public static final int cl_infoflow_page = R.layout.cl_infoflow_page;
    public static final int layout_video_player = R.layout.layout_video_player;
    public static final int cl_infoflow_bring_banner = R.layout.cl_infoflow_bring_banner;
    public static final int cl_infoflow_bring_enter = R.layout.cl_infoflow_bring_enter;
    public static final int cl_infoflow_main = R.layout.cl_infoflow_main;
}
