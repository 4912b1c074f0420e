package com.cs.bd.infoflow.sdk.core.ad;

/** One kind of ad to ask for: the ad network (source) and its ad type there. Equal specs are requested once. */
public final class AdTypeSpec {
    public final int adSource;
    public final int adType;

    public AdTypeSpec(int adSource, int adType) {
        this.adSource = adSource;
        this.adType = adType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdTypeSpec)) {
            return false;
        }
        AdTypeSpec that = (AdTypeSpec) o;
        return adSource == that.adSource && adType == that.adType;
    }

    @Override
    public int hashCode() {
        return 31 * adSource + adType;
    }

    @Override
    public String toString() {
        return "(" + adSource + ", " + adType + ")";
    }
}
