// Stand-in for AppLovin MAX (an ad service, not rebuilt): loads answer "no ad" as a failed network load would, unless a test serves one.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
