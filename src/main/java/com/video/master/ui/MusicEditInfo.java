/*
 * Holds one music clip's placement on the timeline: where it starts, which part of the source
 * audio it plays, its drawn width, volume and names. The timeline end is derived as start plus
 * clip length. clampClipEnd keeps the clip end within the source length and not before the clip
 * start, so the clip start has to be set first. clone gives the separate copies used when a clip
 * is split.
 */
package com.video.master.ui;

import androidx.annotation.RawRes;

import com.video.master.utils.MediaUtil;

import java.io.File;

/**
 * 主要用于音频在时间轴上面的基础信息储存
 */

public class MusicEditInfo implements Cloneable {
  private int startPositionMs;
  private String path;
  private int musicDurationMs;
  private int clipStartTimeMs;
  private int clipEndTimeMs;
  private int insertTimeMs;
  private int widthPx;
  private float volume = 1.0f;
  private boolean enabled;
  private String name;
  private String displayName;

  public MusicEditInfo(String path) {
    this.path = path;
  }

  public void setVolume(float volume) {
    this.volume = volume;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void reset(int totalLength) {
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public int getClipDurationMs() {
    return clipEndTimeMs - clipStartTimeMs;
  }

  public int getClipEndTimeMs() {
    return clipEndTimeMs;
  }

  public int getClipStartTimeMs() {
    return clipStartTimeMs;
  }

  public int getEndTimeMs() {
    return startPositionMs + getClipDurationMs();
  }

  public int getWidthPx() {
    return widthPx;
  }

  public int getMusicDurationMs() {
    // Reads the length from the file on first use and caches it; a non-positive result is not
    // cached and is read again on the next call.
    return musicDurationMs > 0 ? musicDurationMs :
        (musicDurationMs = MediaUtil.getDurationFromPath(path));
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  /** A library track is downloaded as music/<musicId>.mp3 (MusicManager); other files have no id. */
  public String getMusicId() {
    if (path == null) {
      return null;
    }
    File file = new File(path);
    File dir = file.getParentFile();
    // Example: a path ending in music/abc.mp3 gives the id abc; any other folder name or extension
    // gives null.
    if (dir == null || !"music".equals(dir.getName()) || !file.getName().endsWith(".mp3")) {
      return null;
    }
    return file.getName().substring(0, file.getName().length() - ".mp3".length());
  }

  public int getInsertTimeMs() {
    return insertTimeMs;
  }

  public int getStartPositionMs() {
    return startPositionMs;
  }

  public float getVolume() {
    return volume;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @RawRes
  public int getRawResId() {
    try {
      // A path holding a raw resource id as decimal digits parses to that id; anything else prints
      // the error and yields 0.
      return Integer.parseInt(path);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setClipEndTimeMs(int clipEndTimeMs) {
    this.clipEndTimeMs = clipEndTimeMs;
  }

  public void clampClipEnd(int clipEndTimeMs) {
    // Clamped in this order, so the clip start wins over the music length: with 8000 ms of music
    // and a clip start of 3000, a request of 10000 gives 8000 and a request of 2000 gives 3000.
    if (clipEndTimeMs < 0) {
      clipEndTimeMs = 0;
    }
    if (clipEndTimeMs > getMusicDurationMs()) {
      clipEndTimeMs = getMusicDurationMs();
    }
    if (clipEndTimeMs < this.clipStartTimeMs) {
      clipEndTimeMs = this.clipStartTimeMs;
    }
    setClipEndTimeMs(clipEndTimeMs);
  }

  public void setClipStartTimeMs(int clipStartTimeMs) {
    this.clipStartTimeMs = clipStartTimeMs;
  }

  public void initClip(int startTimeMs, int clipStart, int clipEnd) {
    // Setting the clip start before clamping the end lets the clamp use the new start as its
    // floor.
    setClipStartTimeMs(clipStart);
    clampClipEnd(clipEnd);
    setStartPositionMs(startTimeMs);
  }

  public void setWidthPx(int widthPx) {
    this.widthPx = widthPx;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setInsertTimeMs(int insertTimeMs) {
    this.insertTimeMs = insertTimeMs;
  }

  public void setStartPositionMs(int startPositionMs) {
    this.startPositionMs = startPositionMs;
  }

  @Override
  public String toString() {
    return "MusicEditInfo{" +
        "mPath='" + path + '\'' +
        ", mStartPositionMs=" + startPositionMs +
        ", mMusicDurationMs=" + musicDurationMs +
        ", mClipStartTimeMs=" + clipStartTimeMs +
        ", mClipEndTimeMs=" + clipEndTimeMs +
        '}';
  }
}
