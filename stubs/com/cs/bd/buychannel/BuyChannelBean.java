// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel), which is not served by any registry.
// The app reads the bean through its shrunk getters: a() channel, b() channel group, e() channel type,
// f() whether the SDK has identified the channel yet (its callers: "not yet identified, natural order"),
// g() whether the user came from buying.
package com.cs.bd.buychannel;

public class BuyChannelBean {
    /** The channel of a user that no campaign brought. */
    public static final String ORGANIC = "organic";
    public static final int TYPE_ORGANIC = 0;
    public static final int TYPE_BUY = 1;

    private final String buyChannel;
    private final String channelGroup;
    private final int channelType;

    public BuyChannelBean(String buyChannel, String channelGroup, int channelType) {
        this.buyChannel = buyChannel;
        this.channelGroup = channelGroup;
        this.channelType = channelType;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    public String a() {
        return buyChannel;
    }

    public String b() {
        return channelGroup;
    }

    public int e() {
        return channelType;
    }

    public boolean f() {
        return BuyChannelApi.isInitialized();
    }

    public boolean g() {
        return channelType == TYPE_BUY;
    }
}
