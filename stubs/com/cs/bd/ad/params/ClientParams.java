// Stand-in for the maker's ad loader SDK (absent from the first commit; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.params;

public class ClientParams {
    private final String buyChannel;
    private final long installTime;
    private final boolean upgrade;

    public ClientParams(String buyChannel, long installTime, boolean upgrade) {
        this.buyChannel = buyChannel;
        this.installTime = installTime;
        this.upgrade = upgrade;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    public long getInstallTime() {
        return installTime;
    }

    public boolean isUpgrade() {
        return upgrade;
    }
}
