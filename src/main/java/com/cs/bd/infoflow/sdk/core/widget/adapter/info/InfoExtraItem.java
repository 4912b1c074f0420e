package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;

/** The extra row of a page. */
public class InfoExtraItem extends InfoContentItem {
    @Override
    protected int getStyle() {
        return InfoItem.STYLE_EXTRA;
    }
}
