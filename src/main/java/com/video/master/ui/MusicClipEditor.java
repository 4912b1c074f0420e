/*
 * Keeps the list of music clips placed on the video timeline and edits it: inserting at an index
 * or a time, moving, trimming, splitting, removing, setting volume, and shrinking clips when the
 * video gets shorter. Positions are milliseconds within the summed trimmed video length from
 * VideoEditDataManager. Placement checks assume pendingTracks stays ordered by start time without
 * overlap, with getPrevClipEnd and getNextClipStart giving the neighbours of a slot. Successful
 * edits call notifyChanged, which sets userEdited and posts a status update. When tracks are
 * built, gaps are padded with silence clips and the padded list is handed to VideoEditDataManager.
 */
package com.video.master.ui;

import android.content.Context;

import com.video.master.application.WowApplication;
import com.video.master.audio.AudioPlayer;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.config.StatusHolder;
import com.video.master.function.edit.trim.DensityScaler;
import com.video.master.utils.ListUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 音乐编辑中枢，所有音乐的相关编辑归于此
 */
public class MusicClipEditor extends AudioPlayer {
  private static final String TAG = "MusicOperation";
  /**
   * Timeline span in ms beyond which clip widths are scaled down; see safeRatio.
   */
  private static final int MAX_DURATION_MS = 1 * 60 * 1000;

  /**
   * Set by every edit that calls notifyChanged and cleared by reset and replaceMusic;
   * removeThemeMusic clears the music only while this is false.
   */
  private boolean userEdited;

  public MusicClipEditor(Context context) {
    super(context);
  }

  /**
   * 补全视频总时长和音频信息总时长的差额，在空隙处插入静音片段
   */
  private List<MusicEditInfo> fillSilenceGaps(List<MusicEditInfo> materials) {
    // Walks the clips in order and inserts silence before each gap and after the last clip, up to
    // the video length. Example: a 25000 ms video with one clip at 5000–12000 yields silence of
    // 5000 ms, the clip, then silence of 10352 and 2648 ms. A clip starting at or after the video
    // end stops the walk; a clip starting before the previous end gets no silence.
    if (materials.isEmpty()) {
      return new ArrayList<>();
    }
    List<MusicEditInfo> actualMaterialList = new ArrayList<>();
    int videoLength = getVideoDuration();
    int count = materials.size();
    // The silence clips read from this cached file, so it has to exist before any of them is
    // built.
    SilenceMusicInfo.ensureSilenceFile();
    int minLength = 0;
    for (int i = 0; i < count; i++) {
      MusicEditInfo info = materials.get(i);
      int startLength = info.getStartPositionMs();
      if (startLength >= videoLength) {
        // 超过视频总长的音频不取
        break;
      }
      if (startLength > minLength) {
        actualMaterialList.addAll(buildSilenceClips(minLength, startLength));
      }
      minLength = info.getEndTimeMs();
      actualMaterialList.add(info);
    }
    if (minLength < videoLength) {
      actualMaterialList.addAll(buildSilenceClips(minLength, videoLength));
    }
    return actualMaterialList;
  }

  private int timeToPixels(int time, int totalLength, int maxDuration) {
    return (int) (time / (float) (Math.min(totalLength, maxDuration) / 1000f * DensityScaler.dpToPx(context, 42))
        * totalLength);
  }

  private int pixelsToTime(int pixels, int maxDuration) {
    return (int) (pixels / safeRatio(maxDuration, MAX_DURATION_MS) / 1000f * DensityScaler.dpToPx(context, 42));
  }

  /**
   * Splits endMs − startMs into full SILENCE_DURATION_MS chunks followed by one remainder clip,
   * laid back to back from startMs; the remainder is added even when it is 0, giving a zero-length
   * clip.
   */
  private List<MusicEditInfo> buildSilenceClips(int startMs, int endMs) {
    List<MusicEditInfo> clips = new ArrayList<>();
    int duration = endMs - startMs;
    int chunks = duration / SilenceMusicInfo.SILENCE_DURATION_MS;
    int cursor = startMs;
    for (int i = 0; i < chunks; i++) {
      clips.add(SilenceMusicInfo.createSilenceClip(cursor, SilenceMusicInfo.SILENCE_DURATION_MS));
      cursor += SilenceMusicInfo.SILENCE_DURATION_MS;
    }
    int tail = duration - chunks * SilenceMusicInfo.SILENCE_DURATION_MS;
    clips.add(SilenceMusicInfo.createSilenceClip(cursor, tail));
    return clips;
  }

  /**
   * Width in pixels is seconds × 42 dp, where the seconds are divided by safeRatio so a timeline
   * longer than maxDuration still fits in maxDuration's width. Example: total 120000 ms and clip
   * 30000 ms give ratio 2, so 15 s × 42 dp. A clip at least as long as the total gets the full
   * width; a non-positive total gives 0.
   */
  private int computeClipWidth(int clipDuration, int totalDuration, int maxDuration) {
    if (totalDuration <= 0) {
      return 0;
    }
    float time;
    int unit;
    if (clipDuration >= totalDuration) {
      time = totalDuration / safeRatio(totalDuration, maxDuration) / 1000f;
      unit = DensityScaler.dpToPx(context, 42);
    } else {
      time = clipDuration / safeRatio(totalDuration, maxDuration) / 1000f;
      unit = DensityScaler.dpToPx(context, 42);
    }
    return (int) (time * unit);
  }

  /**
   * Copies every field of source, then sets the clip range; an insertTimeMs of −1 keeps the
   * source's timeline start. Returns null only if cloning throws.
   */
  private MusicEditInfo cloneClip(MusicEditInfo source, int clipStart, int clipEnd, int insertTimeMs) {
    MusicEditInfo copy = null;
    try {
      copy = (MusicEditInfo) source.clone();
      copy.setClipStartTimeMs(clipStart);
      copy.clampClipEnd(clipEnd);
      if (insertTimeMs != -1) {
        copy.setStartPositionMs(insertTimeMs);
        copy.setInsertTimeMs(insertTimeMs);
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return copy;
  }

  /**
   * Places the new clip in the gap between the clip before index and the clip now at index (or the
   * video end), playing the music from its beginning, clamped to the gap and to the music length.
   * Fails when index is outside 0..size or the gap is empty.
   */
  public synchronized boolean insertMusic(int index, String path) {
    MusicEditInfo info = new MusicEditInfo(path);
    if (index >= 0 && index <= pendingTracks.size()) {
      int prevEnd = getPrevClipEnd(index);
      int availableLength = getNextClipStart(index - 1) - prevEnd;
      if (availableLength <= 0) {
        DebugLog.debug(TAG, "No enough space to insert Music");
        return false;
      }
      info.initClip(prevEnd, 0, availableLength);
      pendingTracks.add(index, info);
      notifyChanged();
      return true;
    }
    DebugLog.debug(TAG, "insertMusicIndex is not valid");
    return false;
  }

  /**
   * Replaces target, matched by identity, with two clips cut at splitTimeMs. The cut in music time
   * is clipStart + (splitTimeMs − start): a clip at 2000 ms with range 1000–9000 split at 5000
   * becomes 1000–4000 at 2000 and 4000–9000 at 5000. A cut outside the range leaves the clip
   * whole, and the same list is refilled and returned.
   */
  public List<MusicEditInfo> splitClipAt(int splitTimeMs, MusicEditInfo target) {
    if (pendingTracks.isEmpty()) {
      return pendingTracks;
    }
    List<MusicEditInfo> updated = new ArrayList<>();
    for (int i = 0; i < pendingTracks.size(); i++) {
      MusicEditInfo info = pendingTracks.get(i);
      if (info == target) {
        int clipSplit = info.getClipStartTimeMs() + (splitTimeMs - info.getStartPositionMs());
        if (info.getClipStartTimeMs() < clipSplit && info.getClipEndTimeMs() > clipSplit) {
          updated.add(cloneClip(info, info.getClipStartTimeMs(), clipSplit, -1));
          updated.add(cloneClip(info, clipSplit, info.getClipEndTimeMs(), splitTimeMs));
        } else {
          updated.add(info);
        }
      } else {
        updated.add(info);
      }
    }
    pendingTracks.clear();
    pendingTracks.addAll(updated);
    return pendingTracks;
  }

  /**
   * Returns 1 when value is at most threshold, otherwise value / threshold, so the scaling only
   * ever shrinks widths.
   */
  private float safeRatio(int value, int threshold) {
    if (value <= threshold) {
      return 1.0f;
    } else {
      return value / (float) threshold;
    }
  }

  public int getVideoDuration() {
    return VideoEditDataManager.getInstance().sumTrimmedLength();
  }

  public boolean isUserEdited() {
    return userEdited;
  }

  //得到最大时间
  public float getMaxClipDuration(int position) {
    // The limit is the smaller of the music length and the room up to the next clip's start, or up
    // to the video end for the last clip; position must be a valid index.
    if (pendingTracks.size() <= position + 1) {
      return Math.min(VideoEditDataManager.getInstance().sumTrimmedLength() - pendingTracks.get(position).getStartPositionMs(), pendingTracks.get(position).getMusicDurationMs());
    } else {
      return Math.min(pendingTracks.get(position + 1).getStartPositionMs() - pendingTracks.get(position).getStartPositionMs(), pendingTracks.get(position).getMusicDurationMs());
    }
  }

  /**
   * Finds the first slot whose previous clip ends at or before the converted position and whose
   * next clip (or the video end) starts after it, inserts there with the music clamped to that
   * room, and sets the width to the smaller of the drawn width and the room passed through
   * pixelsToTime. Returns false when the position is outside the video or no slot fits.
   */
  public synchronized boolean addMusicAt(int insertTimeMs, String displayName, String path) {
    MusicEditInfo info = new MusicEditInfo(path);
    info.setDisplayName(displayName);
    info.setName(MediaUtil.getDisplayName(context, path));
    info.setInsertTimeMs(insertTimeMs);
    final int totalDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
    int pixels = timeToPixels(insertTimeMs, totalDuration, MAX_DURATION_MS);

    if (pixels < 0 || pixels >= getVideoDuration()) {
      return false;
    }

    int count = pendingTracks.size();
    for (int i = 0; i < count + 1; i++) {
      int prevEnd = getPrevClipEnd(i);
      int nextStart = getNextClipStart(i - 1);
      int availableLength = nextStart - pixels;
      if (pixels >= prevEnd && availableLength > 0) {
        info.initClip(pixels, 0, availableLength);
        // 这里有可能出现，当前空余的直接超过插入时间到下一个音频片段的长度
        int actualWidth = computeClipWidth(info.getClipDurationMs(), totalDuration, MAX_DURATION_MS);
        int clipMaxLength = pixelsToTime(availableLength, totalDuration);
        info.setWidthPx(Math.min(actualWidth, clipMaxLength));
        pendingTracks.add(i, info);
        notifyChanged();
        return true;
      }
    }
    DebugLog.debug(TAG, "No enough space to insert Music");
    return false;
  }

  /**
   * Same slot search as addMusicAt, but insertTimeMs is used directly as the timeline position and
   * the inserted clip is returned, or null when nothing fits.
   */
  public synchronized MusicEditInfo insertMusicClip(int insertTimeMs, String displayName, String path, String name) {
    MusicEditInfo info = new MusicEditInfo(path);
    info.setDisplayName(displayName);
    info.setName(name);
    info.setInsertTimeMs(insertTimeMs);
    final int totalDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
    int pixels = insertTimeMs;

    if (pixels < 0 || pixels >= getVideoDuration()) {
      return null;
    }

    int count = pendingTracks.size();
    for (int i = 0; i < count + 1; i++) {
      int prevEnd = getPrevClipEnd(i);
      int nextStart = getNextClipStart(i - 1);
      int availableLength = nextStart - pixels;
      if (pixels >= prevEnd && availableLength > 0) {
        info.initClip(pixels, 0, availableLength);
        // 这里有可能出现，当前空余的直接超过插入时间到下一个音频片段的长度
        int actualWidth = computeClipWidth(info.getClipDurationMs(), totalDuration, MAX_DURATION_MS);
        int clipMaxLength = pixelsToTime(availableLength, totalDuration);
        info.setWidthPx(Math.min(actualWidth, clipMaxLength));
        pendingTracks.add(i, info);
        notifyChanged();
        return info;
      }
    }
    DebugLog.debug(TAG, "No enough space to insert Music");
    return null;
  }

  public boolean isPositionInMusic(int position) {
    for (MusicEditInfo info : pendingTracks) {
      // Both ends are inclusive, so a position exactly at a clip's end counts as inside it.
      if (position >= info.getStartPositionMs() &&
          position <= info.getEndTimeMs()) {
        return true;
      }
    }

    return false;
  }

  /**
   * endTimeMs becomes the clip's new timeline start. A slot fits when that start is strictly after
   * the previous clip's end and the new end strictly before the next start; at the clip's own slot
   * the next start is taken from the clip after it, so the clip does not block its own move.
   */
  public synchronized boolean moveMusic(int index, int endTimeMs) {
    if (endTimeMs < 0 || endTimeMs >= getVideoDuration()) {
      return false;
    }
    if (!ListUtils.isValidIndex(pendingTracks, index)) {
      return false;
    }

    int targetIndex = -1;
    MusicEditInfo info = pendingTracks.get(index);
    long movedEndMs = endTimeMs + info.getClipDurationMs();

    int count = pendingTracks.size();
    for (int i = 0; i < count + 1; i++) {
      int prevEnd = getPrevClipEnd(i);
      int nextStart = getNextClipStart((i == index) ? i : i - 1);
      if (endTimeMs > prevEnd && movedEndMs < nextStart) {
        targetIndex = i;
        break;
      }
    }

    if (targetIndex < 0) {
      DebugLog.debug(TAG, "音乐移动失败");
      return false;
    }
    info.setStartPositionMs(endTimeMs);
    // Moving earlier removes first; moving later adds first, so targetIndex still refers to the
    // list before the removal shifts later entries down by one.
    if (targetIndex < index) {
      pendingTracks.remove(index);
      pendingTracks.add(targetIndex, info);
    } else if (targetIndex > index) {
      pendingTracks.add(targetIndex, info);
      pendingTracks.remove(index);
    }

    notifyChanged();
    return true;
  }

  public synchronized boolean removeMusic(int index) {
    if (!ListUtils.isValidIndex(pendingTracks, index)) {
      return false;
    }
    pendingTracks.remove(index);
    notifyChanged();
    return true;
  }

  /**
   * Rejects a range that is negative, reversed, longer than the room up to the next clip or the
   * video end, or past the music length; otherwise applies it and recomputes the width.
   */
  public synchronized boolean trimMusic(int index, int clipStartMs, int clipEndMs) {
    if (!ListUtils.isValidIndex(pendingTracks, index)) {
      return false;
    }
    if (clipStartMs < 0 || clipEndMs < 0 || clipStartMs > clipEndMs) {
      DebugLog.debug(TAG, "Music clip argument invalid");
      return false;
    }
    MusicEditInfo info = pendingTracks.get(index);
    int nextClipStart = getNextClipStart(index);
    if (info.getStartPositionMs() + (clipEndMs - clipStartMs) > nextClipStart) {
      DebugLog.debug(TAG, "Music clip not enough space");
      return false;
    }
    final int actualDuration = info.getMusicDurationMs();
    if (clipEndMs > actualDuration) {
      DebugLog.debug(TAG, "Music clip range incorrect");
      return false;
    }
    info.setClipStartTimeMs(clipStartMs);
    info.clampClipEnd(clipEndMs);
    int maxDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
    info.setWidthPx(computeClipWidth(info.getClipDurationMs(), maxDuration, MAX_DURATION_MS));
    notifyChanged();
    return true;
  }

  /**
   * For the last clip, or any index past it, the video end acts as the next start; getPrevClipEnd
   * likewise treats index 0 or less as following time 0.
   */
  private int getNextClipStart(int currentIndex) {
    if (currentIndex >= pendingTracks.size() - 1) {
      return getVideoDuration();
    }
    return pendingTracks.get(currentIndex + 1).getStartPositionMs();
  }

  private int getPrevClipEnd(int currentIndex) {
    if (currentIndex <= 0) {
      return 0;
    }
    return pendingTracks.get(currentIndex - 1).getEndTimeMs();
  }

  private void notifyChanged() {
    userEdited = true;
    logClips();
    StatusHolder.post();
  }

  public void logClips() {
    if (!DebugLog.enabled) {
      return;
    }
    if (pendingTracks.isEmpty()) {
      DebugLog.debug(TAG, "音乐列表信息：当前音频信息为空");
    } else {
      StringBuilder builder = new StringBuilder();
      for (MusicEditInfo info : pendingTracks) {
        builder.append("音乐名称:").append(info.getName()).append(", ")
            .append("起始时间:").append(info.getStartPositionMs() / 1000f).append(", ")
            .append("截止时间:").append(info.getEndTimeMs() / 1000f).append(", ")
            .append("裁剪开始:").append(info.getClipStartTimeMs() / 1000f).append(", ")
            .append("裁剪结束:").append(info.getClipEndTimeMs() / 1000f).append("\n");
      }
      DebugLog.debug(TAG, builder.toString());
    }
  }

  public synchronized void removeThemeMusic() {
    if (userEdited) {
      DebugLog.debug(TAG, "用户已经编辑过音乐，不移除当前音乐");
      return;
    }
    DebugLog.debug(TAG, "移除当前主题音乐");
    reset();
  }

  public void setClipVolume(float progress, MusicEditInfo clip) {
    for (MusicEditInfo info : pendingTracks) {
      if (clip != info) {
        continue;
      }
      info.setVolume(progress);
      break;
    }
  }

  public synchronized void replaceMusic(String displayName, String path) {
    clearQueue();
    addMusicAt(0, displayName, path);
    // addMusicAt marks the list as edited, so the flag is cleared afterwards to keep this music
    // removable by removeThemeMusic.
    userEdited = false;
  }

  /**
   * 视频长度变化后，调整音乐的长度。
   */
  public synchronized boolean syncWithVideoLength() {
    // Returns true when the tracks need rebuilding. Compares the video length with the end of the
    // last entry of getTracks: a longer video leaves pendingTracks untouched because building pads
    // the new tail with silence, zero clears every clip, and a shorter video removes clips
    // starting past the end and trims those crossing it.
    if (pendingTracks.isEmpty() || ListUtils.isEmpty(getTracks())) {
      DebugLog.debug(TAG, "无音频信息或构建列表为空");
      return false;
    }
    List<MusicEditInfo> clips = getTracks();
    int videoDuration = getVideoDuration();
    int lastMusicClipEnd = clips.get(clips.size() - 1).getEndTimeMs();

    if (videoDuration == lastMusicClipEnd) {
      DebugLog.debug(TAG, "视频源长度没有变更，无需更新音频信息");
      return false;
    } else if (videoDuration > lastMusicClipEnd) {
      DebugLog.debug(TAG, "视频源长度变长，源音频信息无需变动，构建列表增长空白音频");
      return true;
    } else if (videoDuration <= 0) {
      pendingTracks.clear();
      DebugLog.debug(TAG, "视频源长度变为0，清除音频信息");
      return true;
    } else {
      // 回缩，设置源
      Iterator<MusicEditInfo> infoIterator = pendingTracks.iterator();
      while (infoIterator.hasNext()) {
        MusicEditInfo clip = infoIterator.next();
        if (clip.getStartPositionMs() >= videoDuration) {
          // 如果剪小后，需要将音乐信息移除
          infoIterator.remove();
          DebugLog.debug(TAG, "调整:音频信息被移除:" + clip.getName());
        } else if (clip.getEndTimeMs() > videoDuration) {
          // 如果剪辑出现音乐超出视频结尾的情况，就要将音频裁切到最大长度
          clip.clampClipEnd(videoDuration - clip.getStartPositionMs() + clip.getClipStartTimeMs());
          clip.setWidthPx(computeClipWidth(clip.getClipDurationMs(), videoDuration, MAX_DURATION_MS));
          DebugLog.debug(TAG, "调整:音频信息被裁切:" + clip.getName());
        }
      }
      return true;
    }
  }

  @Override
  protected List<MusicEditInfo> buildTracks(List<MusicEditInfo> tracks) {
    // The padded list, silence clips included, is both published to VideoEditDataManager and
    // returned to the caller.
    List<MusicEditInfo> actualTracks = fillSilenceGaps(tracks);
    VideoEditDataManager.getInstance().setMaterials(actualTracks);
    return actualTracks;
  }

  @Override
  public void prepareSource() {
    super.prepareSource();
  }

  @Override
  public void reset() {
    super.reset();
    userEdited = false;
  }

  /**
   * 静音片段，用于填补音乐之间的空白
   */
  private static class SilenceMusicInfo extends MusicEditInfo {
    /**
     * Length of each full silence chunk; buildSilenceClips cuts longer gaps into pieces of this
     * size.
     */
    private static final int SILENCE_DURATION_MS = 10352;
    private static final String silencePath = WowApplication.getApplication().getExternalCacheDir() + "/tens_silence.mp3";

    private SilenceMusicInfo() {
      super(silencePath);
    }

    /**
     * Copies the bundled silence asset into the external cache once; later calls find the file and
     * do nothing.
     */
    public static void ensureSilenceFile() {
      if (!FileUtils2.exists(silencePath)) {
        FileUtils2.copyAssetFile(WowApplication.getApplication(),
            "ten_seconds_of_silence.mp3",
            WowApplication.getApplication().getExternalCacheDir() + "/", "tens_silence.mp3");
        if (DebugLog.enabled && FileUtils2.exists(silencePath)) {
          DebugLog.debug(TAG, "生成静音视频成功...");
        }
      }
    }

    /**
     * The clip start stays 0, so endMs acts as the clip length, capped by the silence file's
     * duration.
     */
    private static SilenceMusicInfo createSilenceClip(int startMs, int endMs) {
      SilenceMusicInfo info = new SilenceMusicInfo();
      info.setStartPositionMs(startMs);
      info.clampClipEnd(endMs);
      return info;
    }
  }
}
