package com.video.master.statistics.bean;

/** The installed-apps record (658): the packages as one string and the module id. */
public class InstalledAppInfo {
    public String packages = "";
    public String moduleId = "";

    public static InstalledAppInfo create() {
        return new InstalledAppInfo();
    }
}
