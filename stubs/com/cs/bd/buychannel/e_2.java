// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel), which is not served by any registry.
// The app's code names this listener by its shrunk name; a(channel) is "the buy channel is known or changed".
package com.cs.bd.buychannel;

public interface e_2 {
    void a(String buyChannel);
}
