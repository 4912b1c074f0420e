package com.video.master.function.shot.view;

public class ShotButton {
}
