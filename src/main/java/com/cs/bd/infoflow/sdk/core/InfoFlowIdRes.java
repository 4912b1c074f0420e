/*
 * Maps the info flow's view id names onto the app's R.id values, so its layouts and code can look
 * views up by these names. Each field holds the same int as the R.id field of the same name. The
 * list covers the pull-to-refresh list, the player controls, and the main page's pager, tabs,
 * banner and close parts.
 */
package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info flow's view ids (R.id) under the names that its views read. */
public class InfoFlowIdRes {
    /**
     * Each name matches the R.id field it copies, so renaming an id in the layout XML stops this
     * line from compiling until the name is changed here too.
     */
    public static final int recyclerView_infoFlow = R.id.recyclerView_infoFlow;
    public static final int dragRefreshView_infoFlow = R.id.dragRefreshView_infoFlow;
    public static final int pullLoadView_infoFlow = R.id.pullLoadView_infoFlow;
    public static final int imageView_infoFlow_drag_refresh = R.id.imageView_infoFlow_drag_refresh;
    public static final int textView_infoFlow_drag_refresh = R.id.textView_infoFlow_drag_refresh;
    public static final int imageView_infoFlow_pull_load = R.id.imageView_infoFlow_pull_load;
    public static final int textView_infoFlow_pull_load = R.id.textView_infoFlow_pull_load;
    /**
     * webview, imageview and loading are plain names in the app's shared id space; any layout that
     * declares one of them gets this same int, and findViewById returns the first match under the
     * view it searches from.
     */
    public static final int webview = R.id.webview;
    public static final int imageview = R.id.imageview;
    public static final int loading = R.id.loading;
    public static final int layout_main = R.id.layout_main;
    public static final int tv_info_title = R.id.tv_info_title;
    public static final int iv_play = R.id.iv_play;
    public static final int iv_pause = R.id.iv_pause;
    public static final int layout_play = R.id.layout_play;
    public static final int tv_total_time = R.id.tv_total_time;
    public static final int tv_current_time = R.id.tv_current_time;
    public static final int music_play_progressbar = R.id.music_play_progressbar;
    /**
     * cl_infoflow_main is the id that MainActivityProxy looks up after it inflates the layout of
     * the same name.
     */
    public static final int cl_infoflow_nestedRecyclerLayout = R.id.cl_infoflow_nestedRecyclerLayout;
    public static final int cl_infoflow_updateTip = R.id.cl_infoflow_updateTip;
    public static final int cl_infoflow_banner = R.id.cl_infoflow_banner;
    public static final int cl_infoflow_banner_view = R.id.cl_infoflow_banner_view;
    public static final int cl_infoflow_close = R.id.cl_infoflow_close;
    public static final int cl_infoflow_main_setting = R.id.cl_infoflow_main_setting;
    public static final int cl_infoflow_viewPager = R.id.cl_infoflow_viewPager;
    public static final int cl_infoflow_tabLayout = R.id.cl_infoflow_tabLayout;
    public static final int cl_infoflow_tabContainer = R.id.cl_infoflow_tabContainer;
    public static final int cl_infoflow_main = R.id.cl_infoflow_main;
}
