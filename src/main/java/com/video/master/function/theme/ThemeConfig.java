package com.video.master.function.theme;

/**
 * The settings of the applied theme: its title and whether its intro and outro are shown.
 */
public class ThemeConfig {
    private String title;
    private boolean introEnabled = true;
    private boolean outroEnabled = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isIntroEnabled() {
        return introEnabled;
    }

    public void setIntroEnabled(boolean introEnabled) {
        this.introEnabled = introEnabled;
    }

    public boolean isOutroEnabled() {
        return outroEnabled;
    }

    public void setOutroEnabled(boolean outroEnabled) {
        this.outroEnabled = outroEnabled;
    }
}
