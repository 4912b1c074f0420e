package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;

/** The big header row of a page. */
public class InfoHeaderItem extends InfoContentItem {
    @Override
    protected int getStyle() {
        return InfoItem.STYLE_HEADER;
    }
}
