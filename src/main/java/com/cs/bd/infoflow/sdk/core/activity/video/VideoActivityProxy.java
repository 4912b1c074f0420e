package com.cs.bd.infoflow.sdk.core.activity.video;

import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;

/** The video detail page; the item shows as a news item until the video player builds. */
public class VideoActivityProxy extends NewsActivityProxy {
}
