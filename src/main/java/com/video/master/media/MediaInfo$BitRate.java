package com.video.master.media;

/**
 * Bit rates in steps of 1000; declaration order fixes each constant's ordinal.
 */
public enum MediaInfo$BitRate
{
	ONE_THOUSAND(1000), TWO_THOUSAND(2000), THREE_THOUSAND(3000), FOUR_THOUSAND(4000), FIVE_THOUSAND(5000);
	
	MediaInfo$BitRate(int rate)
	{
	}
	
}
