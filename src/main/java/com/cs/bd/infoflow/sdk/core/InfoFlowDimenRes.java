package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info flow's dimensions (R.dimen) under the names that its views read. */
public class InfoFlowDimenRes {
    public static final int cl_infoflow_updated_news_count_tip_h = R.dimen.cl_infoflow_updated_news_count_tip_h;
}
