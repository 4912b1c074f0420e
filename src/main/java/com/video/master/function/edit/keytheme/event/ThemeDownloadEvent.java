package com.video.master.function.edit.keytheme.event;

import com.video.master.wowhttp.DownloadState;

/**
 * A theme download changed state: the theme list refreshes the item at {@link #position}, and the
 * reward helper waits for {@link DownloadState#STATE_SUCCESS}.
 */
public class ThemeDownloadEvent {
    public final int position;
    public final DownloadState state;

    public ThemeDownloadEvent(int position, DownloadState state) {
        this.position = position;
        this.state = state;
    }
}
