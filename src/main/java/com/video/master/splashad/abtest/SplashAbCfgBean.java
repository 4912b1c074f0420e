/*
 * Serializable A/B test configuration for a splash ad, with plain getters and setters. It holds
 * the close style, display and protection times, a display cap, the click area, the ad module id
 * and the ad type. The string constants list the code values for closeStyle, clickArea and adType,
 * but the setters store any string unchecked.
 */
package com.video.master.splashad.abtest;

import com.video.master.abtest.config.AbTestItem;

import java.io.Serializable;

public class SplashAbCfgBean extends AbTestItem implements Serializable {
	public static final String CLOSE_STYLE_PROGRESS = "2";
	public static final String CLOSE_STYLE_BUTTON = "1";

	//点击的区域
	public static final String CLICK_AREA_PART_OF = "1";
	public static final String CLICK_AREA_BUTTON = "2";

	//广告的类型
	public static final String AD_TYPE_NATIVE = "1";
	public static final String AD_TYPE_FULL_SCREEN = "2";

	/**
	 * The string fields stay null until set, and toString then prints them as null inside quotes.
	 */
	private String closeStyle;    //关闭按钮样式
	private int adDisplayTime;//广告展示时间
	private int intervalProtectionTime;//间隔保护时间
	private int maxDisplayTimes;
	private String clickArea;
	/**
	 * Starts at -1 rather than 0, so a read before setAdModuleId returns -1, while the other int
	 * fields default to 0.
	 */
	private int adModuleId = -1;
	private String adType;

	public SplashAbCfgBean() {
	}

	public int getAdDisplayTime() {
		return adDisplayTime;
	}

	public int getAdModuleId() {
		return adModuleId;
	}

	public String getAdType() {
		return adType;
	}

	public String getClickArea() {
		return clickArea;
	}

	public String getCloseStyle() {
		return closeStyle;
	}

	public int getIntervalProtectionTime() {
		return intervalProtectionTime;
	}

	public int getMaxDisplayTimes() {
		return maxDisplayTimes;
	}

	public void setAdDisplayTime(int adDisplayTime) {
		this.adDisplayTime = adDisplayTime;
	}

	public void setAdModuleId(int adModuleId) {
		this.adModuleId = adModuleId;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public void setClickArea(String clickArea) {
		this.clickArea = clickArea;
	}

	public void setCloseStyle(String closeStyle) {
		this.closeStyle = closeStyle;
	}

	public void setIntervalProtectionTime(int intervalProtectionTime) {
		this.intervalProtectionTime = intervalProtectionTime;
	}

	public void setMaxDisplayTimes(int maxDisplayTimes) {
		this.maxDisplayTimes = maxDisplayTimes;
	}

	/**
	 * Wraps the three string fields in single quotes and leaves the int fields bare.
	 */
	@Override
	public String toString() {
		return "SplashAbCfgBean{" +
				"closeStyle='" + closeStyle + '\'' +
				", adDisplayTime=" + adDisplayTime +
				", intervalProtectionTime=" + intervalProtectionTime +
				", maxDisplayTimes=" + maxDisplayTimes +
				", clickArea='" + clickArea + '\'' +
				", adModuleId=" + adModuleId +
				", adType='" + adType + '\'' +
				'}';
	}
}
