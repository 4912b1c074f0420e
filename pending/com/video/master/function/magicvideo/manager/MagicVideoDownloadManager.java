package com.video.master.function.magicvideo.manager;

public class MagicVideoDownloadManager {
}
