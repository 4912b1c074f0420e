package com.video.master.function.shot.supershot;

public class SuperShotPathBean {
}
