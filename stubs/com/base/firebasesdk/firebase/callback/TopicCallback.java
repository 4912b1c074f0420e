// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), which no registry serves and of which the project holds no source.
package com.base.firebasesdk.firebase.callback;

/** The outcome of one topic subscription. */
public interface TopicCallback extends ResultCallback {
}
