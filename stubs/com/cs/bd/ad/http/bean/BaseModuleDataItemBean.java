// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.http.bean;

import java.util.ArrayList;
import java.util.List;

/** One ad source of a module: which network (advDataSource), which kind (onlineAdvType) and its unit ids. */
public class BaseModuleDataItemBean {
    private int virtualModuleId;
    private int advDataSource;
    private int onlineAdvType;
    private List<String> fbIds = new ArrayList<>();

    public BaseModuleDataItemBean() {
    }

    public BaseModuleDataItemBean(int virtualModuleId, int advDataSource, int onlineAdvType, List<String> fbIds) {
        this.virtualModuleId = virtualModuleId;
        this.advDataSource = advDataSource;
        this.onlineAdvType = onlineAdvType;
        this.fbIds = fbIds;
    }

    public int getVirtualModuleId() {
        return virtualModuleId;
    }

    public int getAdvDataSource() {
        return advDataSource;
    }

    public int getOnlineAdvType() {
        return onlineAdvType;
    }

    public List<String> getFbIds() {
        return fbIds;
    }
}
