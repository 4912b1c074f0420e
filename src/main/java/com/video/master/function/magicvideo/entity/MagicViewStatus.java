/*
 * Mutable UI state of one magic list entry: its latest download state and whether it is selected.
 */
package com.video.master.function.magicvideo.entity;

public class MagicViewStatus {

    //最新下载状态
    private DownloadState2 state;
    //被选中
    private boolean checked;

    public static MagicViewStatus create() {
        return new MagicViewStatus();
    }

    public DownloadState2 getState() {
        if (state == null) {
            // A missing state falls back to DownloadState2.of(0), the same value reset stores, so
            // getState never returns null, even after setState(null).
            state = DownloadState2.of(0);
        }
        return state;
    }

    public boolean isChecked() {
        return checked;
    }

    public void reset() {
        state = DownloadState2.of(0);
        checked = false;
    }

    public void setState(DownloadState2 state) {
        this.state = state;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
