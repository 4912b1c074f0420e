// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.sdk.adsrc;

import java.util.List;

/** What an ad source adapter reports back to the SDK. */
public interface IAdLoadListener {
    void onSuccess(List<Object> ads);

    void onFail(int code, String message);
}
