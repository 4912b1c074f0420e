package com.video.master.function.joke.helper;

public class SlowLinearLayoutManger {
}
