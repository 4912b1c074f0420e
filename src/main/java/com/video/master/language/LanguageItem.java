/*
 * A language entry with a download state and a selected flag. Only classes in this package, such
 * as LanguageHelper.refresh, can set the flag.
 */
package com.video.master.language;

/**
 * 一种界面语言。code为"语言"或"语言_地区"，如 en、pt_BR
 */
public class LanguageItem {
    /**
     * The three values of state; isDownloaded and isDownloading test against them.
     */
    public static final int STATE_NOT_DOWNLOADED = 0;
    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_DOWNLOADING = 2;

    private final String code;
    private final String name;
    private int state;
    private boolean selected;

    public LanguageItem(String code, String name, int state) {
        this.code = code;
        this.name = name;
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    /**
     * 语言部分，如 pt_BR 的 pt
     */
    public String getLangCode() {
        // A code without region gives itself, e.g. en gives en.
        return LocaleUtils.split(code)[0];
    }

    public String getName() {
        return name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isDownloaded() {
        return state == STATE_DOWNLOADED;
    }

    public boolean isDownloading() {
        return state == STATE_DOWNLOADING;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
