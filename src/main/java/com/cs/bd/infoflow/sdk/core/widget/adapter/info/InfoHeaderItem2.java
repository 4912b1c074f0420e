package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;

/** The small header row of a page. */
public class InfoHeaderItem2 extends InfoContentItem {
    @Override
    protected int getStyle() {
        return InfoItem.STYLE_HEADER2;
    }
}
