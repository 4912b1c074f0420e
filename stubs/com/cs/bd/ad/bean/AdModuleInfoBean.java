// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.bean;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

/** A loaded module: the ad source that filled it and the ad objects it gave. */
public class AdModuleInfoBean {
    private final BaseModuleDataItemBean moduleDataItemBean;
    private final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;

    public AdModuleInfoBean(BaseModuleDataItemBean moduleDataItemBean, SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean) {
        this.moduleDataItemBean = moduleDataItemBean;
        this.sdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
    }

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return moduleDataItemBean;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return sdkAdSourceAdInfoBean;
    }
}
