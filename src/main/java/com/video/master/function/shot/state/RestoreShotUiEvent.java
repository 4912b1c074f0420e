package com.video.master.function.shot.state;

/**
 * Asks the shooting screen to put its controls back as they were before a shot (EventBus event).
 */
public class RestoreShotUiEvent {
}
