package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info flow's view ids (R.id) under the names that its views read. */
public class InfoFlowIdRes {
    public static final int recyclerView_infoFlow = R.id.recyclerView_infoFlow;
    public static final int dragRefreshView_infoFlow = R.id.dragRefreshView_infoFlow;
    public static final int pullLoadView_infoFlow = R.id.pullLoadView_infoFlow;
    public static final int imageView_infoFlow_drag_refresh = R.id.imageView_infoFlow_drag_refresh;
    public static final int textView_infoFlow_drag_refresh = R.id.textView_infoFlow_drag_refresh;
    public static final int imageView_infoFlow_pull_load = R.id.imageView_infoFlow_pull_load;
    public static final int textView_infoFlow_pull_load = R.id.textView_infoFlow_pull_load;
}
