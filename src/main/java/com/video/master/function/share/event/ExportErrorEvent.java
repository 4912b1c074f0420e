package com.video.master.function.share.event;

/** Posted on the event bus when exporting a video failed. */
public class ExportErrorEvent {
}
