package com.video.master.audio;

import android.net.Uri;

import java.util.Locale;

/**
 * A song on the device: its content uri, file path, title, album art and length, and whether the
 * music list shows it selected or playing.
 */
public class AudioEntry {
    public Uri uri;
    public String fileUrl;
    public String title;
    /** The album art (a uri or a path that an image loader reads). */
    public String album;
    /** The length in ms. */
    public long duration;
    public boolean mIsSelected;
    public boolean isPlaying;

    public AudioEntry() {
    }

    public AudioEntry(Uri uri, String fileUrl, String title, String album, long duration) {
        this.uri = uri;
        this.fileUrl = fileUrl;
        this.title = title;
        this.album = album;
        this.duration = duration;
    }

    /** The length as m:ss (or h:mm:ss from an hour on). */
    public String getDurationInTimeFormat() {
        long seconds = Math.max(0, duration) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%d:%02d", minutes, rest);
    }
}
