package com.video.master.media;

/**
 * 视频分辨率等级
 */
public enum MediaInfo$MediaQuality
{
	/**
	 * Constants run from the largest frame size (1280x720) down to the smallest (640x480).
	 */
	HEIGHT(1280, 720), MIDDLE(1024, 768), LOW(640, 480);
	
	MediaInfo$MediaQuality(int width, int height)
	{
	}
	
}
