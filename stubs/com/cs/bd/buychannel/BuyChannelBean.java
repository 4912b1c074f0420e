// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel), which is not served by any registry.
package com.cs.bd.buychannel;

public class BuyChannelBean {
    /** The channel of a user that no campaign brought. */
    public static final String ORGANIC = "organic";
    public static final int TYPE_ORGANIC = 0;
    public static final int TYPE_BUY = 1;

    private final String buyChannel;
    private final String channelGroup;
    private final int channelType;
    private final boolean known;

    public BuyChannelBean(String buyChannel, String channelGroup, int channelType, boolean known) {
        this.buyChannel = buyChannel;
        this.channelGroup = channelGroup;
        this.channelType = channelType;
        this.known = known;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    public String getChannelGroup() {
        return channelGroup;
    }

    public int getChannelType() {
        return channelType;
    }

    /** Whether the user's channel is known yet (organic included). */
    public boolean isChannelKnown() {
        return known;
    }

    /** Whether the user came from buying. */
    public boolean isBuyUser() {
        return channelType == TYPE_BUY;
    }
}
