package com.video.master.wowhttp;

/** Where a file download stands. */
public enum DownloadState {
    STATE_INITIAL,
    STATE_WAITING,
    STATE_DOWNLOADING,
    STATE_PAUSE,
    STATE_SUCCESS,
    STATE_FAIL
}
