package com.video.master.remote.abtest.event;

/**
 * Posted on the event bus when an A/B config update has finished, whether or not it brought a
 * result.
 */
public class AbTestUpdateEvent {
}
