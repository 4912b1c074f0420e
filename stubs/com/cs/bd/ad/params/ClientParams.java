// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.params;

/** Buy channel, install time and upgrade flag that the SDK would send with its requests; nothing is sent. */
public class ClientParams {
    public ClientParams(String buyChannel, long installTime, boolean upgrade) {
    }
}
