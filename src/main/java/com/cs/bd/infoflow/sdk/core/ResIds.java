package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info flow's ad resources (R.drawable, R.id) under the names that its ad views read. */
public final class ResIds {

    public static final class drawable {
        public static final int cl_infoflow_ad_failed = R.drawable.cl_infoflow_ad_failed;
        public static final int cl_infoflow_banner_ad_failed_img = R.drawable.cl_infoflow_banner_ad_failed_img;
    }

    public static final class Id {
        public static final int cl_infoflow_iv_ad_title = R.id.cl_infoflow_iv_ad_title;
        public static final int cl_infoflow_iv_ad_content = R.id.cl_infoflow_iv_ad_content;
    }
}
