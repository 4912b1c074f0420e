package com.video.master.wowhttp;

/** Where a store material's download stands; beans save the ordinal, so the order stays. */
public enum MaterialDownloadState {
    HAVE_NOT_DOWNLOAD,
    WAITING_DOWNLOAD,
    DOWNLOADING,
    PAUSE_DOWNLOAD,
    DOWNLOAD_FINISH,
    DOWNLOAD_FAILED
}
