package com.cs.bd.infoflow.sdk.core.activity.jumpvideo;

import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;

/** The jump-video detail page; the item shows as a news item until its adapter builds. */
public class JumpVideoActivityProxy extends NewsActivityProxy {
}
