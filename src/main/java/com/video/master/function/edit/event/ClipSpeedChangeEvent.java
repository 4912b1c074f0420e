package com.video.master.function.edit.event;

/**
 * Posted when a clip's speed changed, so views that map the timeline rebuild.
 */
public class ClipSpeedChangeEvent {
}
