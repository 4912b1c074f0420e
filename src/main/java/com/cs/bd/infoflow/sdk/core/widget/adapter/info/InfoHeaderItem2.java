package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;

/** The small header row of a page. */
public class InfoHeaderItem2 extends InfoContentItem {
    /** Where the row is shown: 1 a feed page (the default), 2 a detail page. */
    private final int sourceType;

    public InfoHeaderItem2() {
        this(1);
    }

    public InfoHeaderItem2(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    /** Joins the row to the adapter of a page that builds its strategies itself. */
    public void attachAdapter(StrategyRecyclerAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    protected int getStyle() {
        return InfoItem.STYLE_HEADER2;
    }
}
