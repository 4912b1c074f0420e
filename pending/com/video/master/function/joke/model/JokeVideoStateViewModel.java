package com.video.master.function.joke.model;

public class JokeVideoStateViewModel {
}
