// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel), which is not served by any registry.
package com.cs.bd.buychannel;

import android.content.Context;

public class BuyChannelHelper {
    private static BuyChannelHelper sInstance;
    private final Context mContext;

    private BuyChannelHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BuyChannelHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BuyChannelHelper(context);
        }
        return sInstance;
    }

    /** The channel is known once the SDK has been initialised. */
    public boolean isBuyChannelReady() {
        return BuyChannelApi.isInitialized();
    }

    /** The channel type: 0 organic, 1 bought. */
    public int getUserFrom() {
        return BuyChannelApi.getBuyChannelBean(mContext).getChannelType();
    }
}
