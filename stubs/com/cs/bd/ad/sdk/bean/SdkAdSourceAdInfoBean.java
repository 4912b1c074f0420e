// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class SdkAdSourceAdInfoBean {
    private final List<SdkAdSourceAdWrapper> adViewList = new ArrayList<>();

    public void addAdViewList(String appKey, List<?> adObjects) {
        if (adObjects == null) {
            return;
        }
        for (Object adObject : adObjects) {
            adViewList.add(new SdkAdSourceAdWrapper(appKey, adObject));
        }
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return adViewList;
    }
}
