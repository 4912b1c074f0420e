package com.video.master.gpuimage.event;

/**
 * Asks the player's view to draw a frame again (EventBus event).
 */
public class RenderRequestEvent {
}
