/*
 * Describes one clip of an edit: its source info (MediaFileInfo for images, VideoInfo for videos),
 * trim window, playback speed, filter controller, adjust values, theme type and, for videos, a
 * span covering the whole source. Constructors that take a path pick image or video from the file
 * type. They set the trim to the full duration and choose a matching default theme. The static
 * copy methods build a new clip that shares the source's info, filter controller, trim, effects
 * and span objects, except for what each replaces or leaves out.
 */
package com.video.master.function.edit.data;

import android.content.Context;

import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.utils.image.ImageUtil;

public class MediaClip {
    private VideoInfo2 videoInfo;
    private EffectFilterController filterState;
    private TrimInfo trim;
    private AdjustValueStore effects;
    private KeyThemeFunctionType themeType;
    /**
     * Null for image clips and for clips whose info is not a VideoInfo; the video constructors set
     * it from 0 to the video duration.
     */
    private VideoSplitInfo span = null;

    /**
     * Default playback rate; the static factories copy it into new clips.
     */
    private float speed = 1.0f;

    public MediaClip() {
    }

    /**
     * Field-by-field copy. The new clip refers to the same objects as other, so changing its
     * trim's times also changes other's.
     */
    public static MediaClip copyOf(MediaClip other) {
        MediaClip clip = new MediaClip();
        clip.speed = other.speed;
        clip.videoInfo = other.videoInfo;
        clip.filterState = other.filterState;
        clip.trim = other.trim;
        clip.effects = other.effects;
        clip.themeType = other.themeType;
        clip.span = other.span;

        return clip;
    }

    /**
     * Leaves span null, unlike copyOf, so the copy has no span even when other is a video.
     */
    public static MediaClip copyWithTrim(MediaClip other, TrimInfo trimInfo) {
        MediaClip clip = new MediaClip();
        clip.speed = other.speed;
        clip.videoInfo = other.videoInfo;
        clip.filterState = other.filterState;
        clip.trim = trimInfo;
        clip.effects = other.effects;
        clip.themeType = other.themeType;

        return clip;
    }

    public static MediaClip copyWithTrimAndSpan(MediaClip other, TrimInfo trimInfo, VideoSplitInfo span) {
        MediaClip clip = new MediaClip();
        clip.speed = other.speed;
        clip.videoInfo = other.videoInfo;
        clip.filterState = other.filterState;
        clip.trim = trimInfo;
        clip.effects = other.effects;
        clip.themeType = other.themeType;
        clip.span = span;

        return clip;
    }

    public AdjustValueStore getEffects() {
        return effects;
    }

    public EffectFilterController getFilterState() {
        return filterState;
    }

    public KeyThemeFunctionType getThemeType() {
        return themeType;
    }

    public TrimInfo getTrim() {
        return trim;
    }

    public VideoSplitInfo getSpan() {
        return span;
    }

    public VideoInfo2 getVideoInfo() {
        return videoInfo;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * True when the info's getTrimEnd value is 90 or 270; needs videoInfo set, which the
     * no-argument constructor does not do.
     */
    public boolean isRotated() {
        return videoInfo.getTrimEnd() == 90 || videoInfo.getTrimEnd() == 270;
    }

    /**
     * Image clips are recognised only by their info type, not by the file name.
     */
    public boolean isImage() {
        return videoInfo instanceof MediaFileInfo;
    }

    public void setFilterState(EffectFilterController filterState) {
        this.filterState = filterState;
    }

    public void setThemeType(KeyThemeFunctionType themeType) {
        this.themeType = themeType;
    }

    public void setTrim(TrimInfo trim) {
        this.trim = trim;
    }

    public void setEffects(AdjustValueStore effects) {
        this.effects = effects;
    }

    public void setSpan(VideoSplitInfo span) {
        this.span = span;
    }

    public void setVideoInfo(VideoInfo2 videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Takes the given objects as they are and leaves filterState null; a span is added only when
     * videoInfo is a VideoInfo.
     */
    public MediaClip(VideoInfo2 videoInfo, TrimInfo trim, AdjustValueStore effects, KeyThemeFunctionType themeType) {
        this.videoInfo = videoInfo;
        this.trim = trim;
        this.effects = effects;
        this.themeType = themeType;
        if (videoInfo instanceof VideoInfo) {
            span = new VideoSplitInfo(0L, videoInfo.getDuration());
        }
    }

    public MediaClip(Context context, int width) {
        filterState = new EffectFilterController();
        videoInfo = new VideoInfo(context, width);
        // TrimInfo(long) multiplies by 1000, so a duration of 5000 gives end time 5,000,000 and
        // getDuration 5000.
        trim = new TrimInfo(videoInfo.getDuration());
        effects = new AdjustValueStore();
        themeType = KeyThemeFunctionType.DefaultPic;
        // videoInfo was just made a VideoInfo, so this span is always set.
        if (videoInfo instanceof VideoInfo) {
            span = new VideoSplitInfo(0L, videoInfo.getDuration());
        }
    }

    public MediaClip(String path) {
        filterState = new EffectFilterController();
        // ImageUtil.isImageFile on the path decides between image and video.
        if (ImageUtil.isImageFile(path)) {
            videoInfo = new MediaFileInfo(path);
            trim = new TrimInfo(videoInfo.getDuration());
            themeType = KeyThemeFunctionType.DefaultPic;
        } else {
            videoInfo = new VideoInfo(path);
            trim = new TrimInfo(videoInfo.getDuration());
            themeType = KeyThemeFunctionType.DefaultVideo;
            span = new VideoSplitInfo(0L, videoInfo.getDuration());
        }
        effects = new AdjustValueStore();
    }

    public MediaClip(String path, long duration) {
        filterState = new EffectFilterController();
        if (ImageUtil.isImageFile(path)) {
            videoInfo = new MediaFileInfo(path);
            ((MediaFileInfo) videoInfo).setDuration(duration);
            trim = new TrimInfo(videoInfo.getDuration());
            themeType = KeyThemeFunctionType.DefaultPic;
        } else {
            videoInfo = new VideoInfo(path);
            trim = new TrimInfo(videoInfo.getDuration());
            themeType = KeyThemeFunctionType.DefaultVideo;
            span = new VideoSplitInfo(0L, videoInfo.getDuration());
        }
        effects = new AdjustValueStore();
    }
}
