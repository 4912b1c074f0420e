package com.video.master.function.shot.state;

public class RestoreShotUiEvent {
}
