package com.video.master.media;

/**
 * Output settings of a video: the bit rate steps and the resolution levels.
 */
public class MediaInfo
{
	/**
	 * Bit rates in steps of 1000; declaration order fixes each constant's ordinal.
	 */
	public enum BitRate
	{
		ONE_THOUSAND(1000), TWO_THOUSAND(2000), THREE_THOUSAND(3000), FOUR_THOUSAND(4000), FIVE_THOUSAND(5000);
	
		BitRate(int rate)
		{
		}
	
	}

	/**
	 * 视频分辨率等级
	 */
	public enum MediaQuality
	{
		/**
		 * Constants run from the largest frame size (1280x720) down to the smallest (640x480).
		 */
		HEIGHT(1280, 720), MIDDLE(1024, 768), LOW(640, 480);
	
		MediaQuality(int width, int height)
		{
		}
	
	}
}
