// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), of which the first commit holds no file.
package com.base.firebasesdk.firebase.callback;

import app.message.TopicBean;

/** The server's topic list. */
public interface TopicListCallback extends ListCallback<TopicBean> {
}
