package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info flow's colours (R.color) under the names that its views read. */
public class InfoFlowColorRes {
    public static final int cl_infoflow_tab = R.color.cl_infoflow_tab;
}
