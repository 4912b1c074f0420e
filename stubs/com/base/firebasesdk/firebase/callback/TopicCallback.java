// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), of which the first commit holds no file.
package com.base.firebasesdk.firebase.callback;

/** The outcome of one topic subscription. */
public interface TopicCallback extends ResultCallback {
}
