package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info flow's drawables (R.drawable) under the names that its views read. */
public class InfoFlowDrawableRes {
    public static final int cl_infoflow_progress_thumb = R.drawable.cl_infoflow_progress_thumb;
    public static final int cl_infoflow_progress_no_thumb = R.drawable.cl_infoflow_progress_no_thumb;
}
