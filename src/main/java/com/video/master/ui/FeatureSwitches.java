/*
 * Mutable static flags, all true by default, readable and writable from anywhere.
 */
package com.video.master.ui;

// Global on/off switches
public class FeatureSwitches {
    public static boolean isLimitEnabled = true;
    public static boolean isBannerEnabled = true;
    public static boolean isSubscribeEnabled = true;
    public static boolean isAdEnabled = true;
}
