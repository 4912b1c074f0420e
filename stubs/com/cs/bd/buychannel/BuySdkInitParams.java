// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel), which is not served by any registry.
package com.cs.bd.buychannel;

import java.util.ArrayList;
import java.util.List;

/** What the app hands the buy-channel SDK at start. */
public class BuySdkInitParams {

    /** Asked to upload the basic-info (protocol 19) record once the user's channel is known. */
    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    public final String channel;
    public final int productId;
    public final String protocol19ProductId;
    public final IProtocal19Handler protocal19Handler;
    public final boolean oldUser;
    public final String accessKey;
    public final String secretKey;
    public final List<String> adwordsGdnCampaignIds;

    private BuySdkInitParams(Builder builder) {
        channel = builder.channel;
        productId = builder.productId;
        protocol19ProductId = builder.protocol19ProductId;
        protocal19Handler = builder.handler;
        oldUser = builder.oldUser;
        accessKey = builder.accessKey;
        secretKey = builder.secretKey;
        adwordsGdnCampaignIds = builder.campaignIds;
    }

    public static class Builder {
        private final String channel;
        private final int productId;
        private final String protocol19ProductId;
        private final IProtocal19Handler handler;
        private final boolean oldUser;
        private final String accessKey;
        private final String secretKey;
        private List<String> campaignIds = new ArrayList<>();

        public Builder(String channel, int productId, String protocol19ProductId, IProtocal19Handler handler,
                       boolean oldUser, String accessKey, String secretKey) {
            this.channel = channel;
            this.productId = productId;
            this.protocol19ProductId = protocol19ProductId;
            this.handler = handler;
            this.oldUser = oldUser;
            this.accessKey = accessKey;
            this.secretKey = secretKey;
        }

        public Builder adwordsGdnCampaignids(List<String> ids) {
            campaignIds = ids == null ? new ArrayList<String>() : ids;
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }
}
