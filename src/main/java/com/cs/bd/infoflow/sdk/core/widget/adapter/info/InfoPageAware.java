package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import com.cs.bd.infoflow.sdk.core.InfoPage;

/** A row strategy that needs to know the page it shows in. */
public interface InfoPageAware {
    void setInfoPage(InfoPage infoPage);
}
