/*
 * Maps the info flow's string names onto the app's R.string ids.
 */
package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info flow's texts (R.string) under the names that its views read. */
public class StringRes2 {
    /**
     * Each value is a resource id, not the text itself; a view turns it into text with getString
     * or setText(int), in the current locale.
     */
    public static final int cl_infoflow_release_to_update = R.string.cl_infoflow_release_to_update;
    public static final int cl_infoflow_refreshing = R.string.cl_infoflow_refreshing;
    public static final int cl_infoflow_release_to_load_more = R.string.cl_infoflow_release_to_load_more;
    public static final int cl_infoflow_loading = R.string.cl_infoflow_loading;
    public static final int cl_infoflow_player_url = R.string.cl_infoflow_player_url;
    public static final int cl_infoflow_already_the_latest = R.string.cl_infoflow_already_the_latest;
    public static final int cl_infoflow_net_err = R.string.cl_infoflow_net_err;
    public static final int cl_infoflow_news_updated_format = R.string.cl_infoflow_news_updated_format;
}
