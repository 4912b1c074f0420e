package com.video.master.function.magicvideo.data;

public class MagicVideoListCache {
}
