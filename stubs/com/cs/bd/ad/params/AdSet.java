// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.params;

public class AdSet {
    private AdSet() {
    }

    public static class Builder {
        public AdSet build() {
            return new AdSet();
        }
    }
}
