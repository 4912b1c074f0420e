// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), which no registry serves and of which the project holds no source.
package com.base.firebasesdk.firebase.callback;

import app.message.TopicBean;

/** The server's topic list. */
public interface TopicListCallback extends ListCallback<TopicBean> {
}
