package com.video.master.function.joke.entity;

public class SeekEvent {
}
