package com.video.master.function.magicvideo.cache;

public class MagicVideoListCache {
}
