package com.video.master.av.play;

public class RuptChildClickRelativeLayout {
}
