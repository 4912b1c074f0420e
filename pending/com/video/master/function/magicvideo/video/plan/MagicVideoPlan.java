package com.video.master.function.magicvideo.video.plan;

public class MagicVideoPlan {
}
