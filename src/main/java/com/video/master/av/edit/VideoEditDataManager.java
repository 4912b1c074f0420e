/*
 * Keeps one shared edit session as a lazily created singleton: the ordered clip list of videos and
 * pictures, the export configuration derived from it, audio edit settings, temp files, a thumbnail
 * frame cache and the backups used for speed changes. Adding, removing, reordering or splitting
 * clips recomputes the output size and audio parameters through updateOutputParams,
 * computeCropSize and readAudioTrack, then posts a TimingInfo event. The first clip fixes
 * videoDegree, the CUSTOM ratio and the base output size; later clips can only widen it. Gallery
 * additions and splits are handed to the key theme controller together with the clip list, and
 * applyTimeOffset stretches or shrinks the first picture clip by a theme duration.
 * prepareSpeedClips backs clips up into pendingClips before swapping their media, and
 * commitPendingClips later restores those backups.
 */
package com.video.master.av.edit;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.config.TimingInfo;
import com.video.master.media2.MediaWorkerThread;
import com.video.master.media2.VideoExportConfig;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.edit.data.VideoSplitInfo;
import com.video.master.function.edit.render.VideoFilterManager;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.apply.KeyThemeController;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.music.AudioEditInfo;
import com.video.master.function.edit.trim.TrimFrameData;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.ListUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.VideoSize;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoEditDataManager {

    private static final String TAG = "VideoEditDataManager";
    // extract video info
    private MediaExtractor extractor;

    /**
     * When true, initClips keeps the current scale type and crop ratio instead of choosing a
     * default; setScaleAndRatio sets it and resetEditData clears it.
     */
    private boolean ratioSet = false;
    /**
     * Amount, in the units applyTimeOffset receives, currently added to the first picture clip's
     * trim end; applyTimeOffset subtracts it (times 1000) before adding a new one, so the stretch
     * never accumulates.
     */
    private int timeOffset = 0;

    /**
     * Only stored and returned here; no method in this class reads it.
     */
    private long startTime = 0;

    /**
     * Written as a side effect of computeClipOffset and zeroed by resetEditData.
     */
    private long totalDuration = 0;

    /**
     * isWorking reports whether this thread is alive, and while it is, resetEditData leaves every
     * list and parameter untouched.
     */
    private MediaWorkerThread thread;

    /**
     * Music entries checked by areMaterialsExist and needsAudioMix; null and empty are treated the
     * same.
     */
    private List<MusicEditInfo> materials;

    /**
     * 生成的临时文件
     */
    private List<String> tempFiles = new CopyOnWriteArrayList<>();

    /**
     * 合成时是否需要audio
     */
    private boolean hasAudio = false;

    /**
     * 是否包含图片
     */
    private boolean hasImageClip = false;

    /**
     * 需要编辑的片段
     */
    private final List<MediaClip> clips = new CopyOnWriteArrayList<>();

    /**
     * 变速前的片段备份
     */
    private final List<MediaClip> pendingClips = new CopyOnWriteArrayList<>();
    /**
     * 替换临时预览数据
     */
    private List<String> pendingPaths = new ArrayList<>();

    /**
     * 变速预览数据
     */
    private List<Float> speeds = new ArrayList<>();
    /**
     * 速度变化记录
     */
    private final Map<String, Float> speedMap = new HashMap<>();
    /**
     * Set by prepareSpeedClips to true when at least one clip has a speed other than 1.0.
     */
    boolean speedChanged = false;

    /**
     * 合并输出参数
     */
    private VideoExportConfig outputParams = new VideoExportConfig();

    /**
     * 音频编辑
     */
    private AudioEditInfo audioEditInfo = new AudioEditInfo();
    /**
     * 视频帧缓存
     */
    private List<TrimFrameData> frameCache = Collections.synchronizedList(new ArrayList<TrimFrameData>());

    /**
     * Private so the only instance is the one built by getInstance.
     */
    private VideoEditDataManager() {
    }

    /**
     * Checks whether the list contains both videos and images
     */
    public static boolean containsMixedMedia(List<MediaClip> values) {
        // Both flags must be seen before returning true; an empty list, or a list holding only one
        // kind, falls through to false.
        boolean containsImage = false;
        boolean containsVideo = false;

        for (MediaClip clip : values) {
            if (clip.getVideoInfo() instanceof MediaFileInfo) {
                containsImage = true;
            } else if (clip.getVideoInfo() instanceof VideoInfo) {
                containsVideo = true;
            }

            // Stops at the first point where both kinds have been seen, so the rest of the list is
            // not scanned.
            if (containsImage && containsVideo) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true on the first picture clip; an empty list gives false.
     */
    public static boolean containsImage(List<MediaClip> values) {
        for (MediaClip clip : values) {
            if (clip.getVideoInfo() instanceof MediaFileInfo) {
                return true;
            }
        }

        return false;
    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile VideoEditDataManager instance;

    public static VideoEditDataManager getInstance() {
        // The first null check avoids locking once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (VideoEditDataManager.class) {
                if (instance == null) {
                    instance = new VideoEditDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list, so callers add to and see the same paths deleteTempFiles later
     * removes.
     */
    public List<String> getTempFiles() {
        return tempFiles;
    }

    /**
     * 视频（不含图片）片段数量，分割算一个
     *
     * @return
     */
    public int countVideos() {
        // Split pieces share a group id, so each group counts once through the set, while unsplit
        // videos count one each. Example: an unsplit video, two pieces of group 7 and a picture
        // give 1 + 1 = 2.
        int count = 0;
        HashSet<Long> videoGroup = new HashSet<>();
        for (MediaClip mediaClip : clips) {
            if (mediaClip.getVideoInfo() instanceof VideoInfo) {
                if (mediaClip.getSpan().getSplited()) {
                    videoGroup.add(mediaClip.getSpan().getGroupId());
                } else {
                    count++;
                }
            }
        }
        count += videoGroup.size();
        DebugLog.debug(TAG, "编辑视频（不含图片）数量，除分割的视频: " + count);
        return count;
    }

    /**
     * Returns the live list itself, not a copy; changes made through it skip the output parameter
     * updates done by removeClip and addVideo.
     */
    public List<MediaClip> getClips() {
        return clips;
    }

    /**
     * Paths come out in clip order, so a split video's path appears once per piece.
     */
    public List<String> getClipPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaClip mediaClip : clips) {
            paths.add(mediaClip.getVideoInfo().getPath());
        }
        return paths;
    }

    public List<MusicEditInfo> getMaterials() {
        return materials;
    }

    public void setMaterials(List<MusicEditInfo> materials) {
        this.materials = materials;
    }

    /**
     * False when there are no materials, or as soon as any material's file is missing; true only
     * when every path exists.
     */
    public boolean areMaterialsExist() {
        if (ListUtils.isEmpty(materials)) {
            return false;
        }
        for (MusicEditInfo materialUrl : materials) {
            if (!FileUtils2.exists(materialUrl.getPath())) {
                return false;
            }
        }
        return true;
    }

    public boolean isWorking() {
        return thread != null && thread.isAlive();
    }

    /**
     * 是否包含图片
     *
     * @return
     */
    public boolean hasImageClip() {
        return hasImageClip;
    }

    /**
     * 图片片段数量
     *
     * @return
     */
    public int countImages() {
        // clips is final and created at declaration, so this guard never fires; the count is the
        // number of picture clips.
        if (clips == null) return 0;
        int count = 0;
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).getVideoInfo() instanceof MediaFileInfo) count++;
        }
        return count;
    }

    public int getDefaultCount() {
        return 0;
    }

    /**
     * Only a permutation of equal size is accepted; a null list or a size change throws before
     * clips is touched, so the old order survives a rejected call.
     */
    public void reorderClips(List<MediaClip> ordered) {
        int oldOrderedCount = clips.size();
        boolean illegal = ordered == null || oldOrderedCount != ordered.size();
        if (illegal) {
            throw new IllegalStateException("order size is changed!, before:" + oldOrderedCount + ", current:" + ListUtils.size(ordered));
        }
        clips.clear();
        clips.addAll(ordered);
    }

    public void applyPendingIfReady() {
        // Both lists must be non-empty, so restoring happens only after pending paths have been
        // set and prepareSpeedClips has made backups.
        if (pendingPaths.size() != 0 && pendingClips.size() != 0) {
            commitPendingClips();
        }
    }

    /**
     * Remove the specified to edit video
     *
     * @param pos clip position
     * @return the removed path
     */
    public String removeClip(int pos) {
        // Throws IndexOutOfBoundsException for a position outside the list, before any parameter
        // is changed.
        MediaClip clip = clips.remove(pos);
        String path = clip.getVideoInfo().getPath();
        // keep the needed previously
        GPUImageScaleType imageScaleType = outputParams.cropType;
        VideoCropRatio cropRatio = outputParams.cropRatio;

        resetOutputParams();

        // use the cached crop flag
        outputParams.cropType = imageScaleType;
        outputParams.cropRatio = cropRatio;

        // update output params
        updateOutputParams();

        refreshImageFlag();
        EventBusHelper.postEvent(new TimingInfo());
        return path;
    }

    /**
     * Remove the specified clip
     * @param obj
     */
    public void removeClipObject(@Nullable MediaClip obj) {
        // indexOf matches by equals; a clip that is not in the list, including null, leaves
        // everything unchanged.
        int pos = clips.indexOf(obj);
        if(pos < 0)return;
        removeClip(pos);
    }

    /**
     * clear audio edit info
     */
    public void clearAudioEdit() {
        audioEditInfo.reset();
    }

    /**
     * Apply the key theme data to the clips.
     */
    public void syncToKeyTheme() {
        // Passing false removes any offset earlier added to the first picture clip before the
        // theme trims the clips, so the theme sees untouched lengths.
        KeyThemeEditState themeState = KeyThemeManager.getInstance().getEditState();
        applyTimeOffset((int) themeState.getThemeData().getDuration(), false);
        themeState.getThemeData().trimVideoInfos(clips);
        EventBusHelper.postEvent(new TimingInfo());
    }

    /**
     * Restore the clips from the pending copies
     */
    public void commitPendingClips() {
        // Each backup is copied again before going into clips, then the backups are dropped, so a
        // second call without new backups would leave clips empty.
        clips.clear();
        for (int i = 0; i < pendingClips.size(); i++) {
            MediaClip clipCopy = MediaClip.copyOf(pendingClips.get(i));
            clips.add(clipCopy);
        }
        pendingClips.clear();
    }

    public void replaceClips(List<String> paths) {
        // Clips are removed from the end backwards so that each index is still valid; every
        // removal reruns updateOutputParams and posts an event before initClips rebuilds the list.
        List<MediaClip> clips = VideoEditDataManager.getInstance().getClips();
        if (!ListUtils.isEmpty(clips)) {
            for (int i = clips.size() - 1; i >= 0; i--) {
                VideoEditDataManager.getInstance().removeClip(i);
            }
        }
        VideoEditDataManager.getInstance().initClips(paths);
    }

    public void addTempFile(String outputPath) {
        tempFiles.add(outputPath);
    }

    /**
     * The new config carries only its own defaults, so crop and audio values must be set again by
     * the caller, as removeClip and applyScale do.
     */
    public void resetOutputParams() {
        outputParams = null;
        outputParams = new VideoExportConfig();
    }

    /**
     * Prepare a video clip by media info
     *
     * @param clip video path to edit
     */
    public void addVideo(String clip) {
        // A null or empty path is logged and ignored, and no event is posted.
        if (TextUtils.isEmpty(clip)) {
            DebugLog.info(TAG, "添加视频失败，path为null");
            return;
        }
        MediaClip mediaClip = new MediaClip(clip);
        DebugLog.info(TAG, "添加视频：" + mediaClip.getVideoInfo().toString());
        this.clips.add(mediaClip);
        // The clip is already in the list here, so a size of 1 means it is the only clip and its
        // crop size sets the output size outright; later clips can only widen it.
        if (clips.size() > 1) {
            computeCropSize(mediaClip, false);
        } else {
            computeCropSize(mediaClip, true);
        }
        // Audio values are merged by taking the larger sample rate and bit rate, so adding a clip
        // never lowers them.
        readAudioTrack(mediaClip);
        DebugLog.info(TAG, "最终拼接参数为：" + outputParams.toString());

        // Only ever sets the flag; clearing it is left to refreshImageFlag after removals or
        // re-initialisation.
        if (mediaClip.getVideoInfo() instanceof MediaFileInfo) {
            this.hasImageClip = true;
        }
        EventBusHelper.postEvent(new TimingInfo());
    }

    public void prepareSpeedClips(List<String> paths) {
        // The scan stops at the first clip whose speed is not 1.0; when every clip runs at 1.0
        // nothing is backed up or swapped.
        speedChanged = false;
        for (MediaClip mediaClip : clips) {
            boolean speed = mediaClip.getTrim().getSpeed() != 1.0f;
            if (speed) {
                speedChanged = true;
                break;
            }
        }
        if (speedChanged) {
            // Walks paths, not clips, so paths must not be longer than clips, and speeds needs an
            // entry for each video position below paths.size(), or get throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < paths.size(); i++) {
                MediaClip mediaClip = clips.get(i);
                // Trim times and speed are put into a new TrimInfo so that replacing the live
                // clip's trim below leaves the backup with the old values.
                TrimInfo trimCopyInfo = new TrimInfo(mediaClip.getTrim().getStartTime(), mediaClip.getTrim().getEndTime());
                trimCopyInfo.setSpeed(mediaClip.getTrim().getSpeed());
                MediaClip mediaClipCopy = new MediaClip();
                mediaClipCopy.setVideoInfo(mediaClip.getVideoInfo());
                mediaClipCopy.setFilterState(mediaClip.getFilterState());
                mediaClipCopy.setEffects(mediaClip.getEffects());
                mediaClipCopy.setThemeType(mediaClip.getThemeType());
                if (mediaClip.getVideoInfo() instanceof VideoInfo) {
                    // Start, end, split flag and group id are put into a new VideoSplitInfo for
                    // the same reason, so commitPendingClips can bring back the split state.
                    VideoSplitInfo splitCopyInfo = new VideoSplitInfo(
                            mediaClip.getSpan().getStartTime(),
                            mediaClip.getSpan().getEndTime(),
                            mediaClip.getSpan().getSplited(),
                            mediaClip.getSpan().getGroupId()
                    );
                    pendingClips.add(MediaClip.copyWithTrimAndSpan(mediaClipCopy, trimCopyInfo, splitCopyInfo));
                    // Only videos whose speed entry differs from 1.0 switch to the file at
                    // paths[i]; their trim and span are reset to that file's full duration, so the
                    // sped-up length comes from the new file itself.
                    if (getSpeeds().get(i) != 1.0f) {
                        VideoInfo videoInfo = new VideoInfo(paths.get(i));
                        mediaClip.setTrim(new TrimInfo(videoInfo.getDuration()));
                        mediaClip.setSpan(new VideoSplitInfo(0, videoInfo.getDuration()));
                        mediaClip.setVideoInfo(videoInfo);
                    }
                } else {
                    // Picture clips get only a trim backup and keep their media, since speeds is
                    // not consulted for them.
                    pendingClips.add(MediaClip.copyWithTrim(mediaClipCopy, trimCopyInfo));
                }
            }
        }
    }

    /**
     * add video items from materials gallery
     *
     * @param paths path of materials gallery
     */
    public boolean addThumbnails(List<ThumbnailBean> paths) {
        // Collects the new clips in a separate list; they are handed to the key theme controller
        // and are not appended to clips here.
        List<MediaClip> added = new ArrayList<>();
        boolean hasVideo = false;
        for (ThumbnailBean info : paths) {
            // Null entries, empty paths and paths that FileUtils2.isValidFile rejects are skipped
            // without logging.
            if (info == null || TextUtils.isEmpty(info.getPath()) || !FileUtils2.isValidFile(info.getPath())) {
                continue;
            }

            MediaClip mediaClip = new MediaClip(info.getPath());
            added.add(mediaClip);
            DebugLog.info(TAG, "添加视频：" + mediaClip.getVideoInfo().toString());

            // Passing false means a new clip only replaces the output size when its crop width is
            // larger than the current one.
            computeCropSize(mediaClip, false);
            readAudioTrack(mediaClip);
            DebugLog.info(TAG, "最终拼接参数为：" + outputParams.toString());
            if (mediaClip.getVideoInfo() instanceof MediaFileInfo) {
                this.hasImageClip = true;
            }
            // Set for any accepted entry, picture or video, so the result is true when at least
            // one entry was usable.
            hasVideo = true;
        }

        // synchronous data to keytheme
        KeyThemeManager.getInstance().getEditState().getThemeData().insertVideoInfosAt(clips, added);

        EventBusHelper.postEvent(new TimingInfo());
        return hasVideo;
    }

    public void addFrameCache(TrimFrameData cache) {
        // contains uses equals, so an entry equal to one already cached is not added twice.
        if (!frameCache.contains(cache)) {
            frameCache.add(cache);
        }
    }

    /**
     * Get the video clips count
     *
     * @return the video clips count
     */
    public int countVideoClips() {
        if (clips == null) return 0;
        int count = 0;
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).getVideoInfo() instanceof VideoInfo) count++;
        }
        return count;
    }

    /**
     * Get total clip length
     *
     * @return total clip length
     */
    public int sumClipLength() {
        int total = 0;
        for (MediaClip mediaClip : clips) {
            // Adds up raw trim durations, ignoring speed; sumTrimmedLength below adds up
            // getScaledDuration instead.
            total += mediaClip.getTrim().getDuration();
        }
        return total;
    }

    /**
     * Get the total scaled clip length
     */
    public int sumTrimmedLength() {
        int total = 0;
        for (MediaClip mediaClip : clips) {
            total += mediaClip.getTrim().getScaledDuration();
        }
        return total;
    }

    /**
     * Get all video trim info
     *
     * @return all trim info
     */
    public List<TrimInfo> getClipTimes() {
        // The TrimInfo objects are the clips' own, so changing them changes the clips.
        List<TrimInfo> times = new ArrayList<>();
        for (MediaClip mediaClip : clips) {
            times.add(mediaClip.getTrim());
        }
        return times;
    }

    /**
     * Contains a grouped Video
     *
     * @return contains a grouped video
     */
    public boolean hasGroupedVideo() {
        // Only video clips can be split; true on the first clip whose span is marked split.
        for (MediaClip mediaClip : clips) {
            if (mediaClip.getVideoInfo() instanceof VideoInfo) {
                if (mediaClip.getSpan().getSplited()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the cached frame list
     */
    public List<Bitmap> getCachedFrames(String path, long startTimeUS, long endTimeUS) {
        // Needs an exact match on path, start and end; any other range, even one overlapping a
        // cached one, returns null.
        for (TrimFrameData cache : frameCache) {
            if (cache.getPath().equals(path) && cache.getStartTime() == startTimeUS && cache.getEndTime() == endTimeUS) {
                return cache.getThumbnails();
            }
        }
        return null;
    }

    public void setAudioEditInfo(AudioEditInfo editInfo) {
        audioEditInfo = editInfo;
    }

    /**
     * Only empties the cache; the bitmaps themselves are not recycled here.
     */
    public void clearFrameCache() {
        frameCache.clear();
    }

    /**
     * Merges the split videos
     */
    private void mergeGroup(Long changedGroupId) {
        DebugLog.debug(TAG, "合并分组， 分组id为： " + changedGroupId);
        // 分组中，是否首个被处理
        boolean first = true;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing clips inside this loop
        // does not throw ConcurrentModificationException.
        for (MediaClip mediaClip : clips) {
            if (mediaClip.getVideoInfo() instanceof VideoInfo) {
                if (mediaClip.getSpan().getGroupId() == changedGroupId) {
                    // 分组中，是否首个元素
                    if (!first) {
                        // 删除该clip
                        DebugLog.debug(TAG, "不是首个元素，删除元素， 分组id为： " + changedGroupId);
                        clips.remove(mediaClip);
                    } else {
                        DebugLog.debug(TAG, "是首个元素，不删除元素， 分组id为： " + changedGroupId);
                        // The first piece found stays in place and is marked unsplit; its trim and
                        // span are kept as they are, so it keeps only its own part of the media.
                        mediaClip.getSpan().setSplited(false);
                        first = false;
                    }
                }
            }
        }
        // 刷新轨道
        EventBusHelper.postEvent(new TimingInfo());
    }

    private Long getGroupId(MediaClip clip) {
        Long groupId;
        if (clip.getSpan().getSplited()) {
            // 使用已有的
            groupId = clip.getSpan().getGroupId();
            DebugLog.debug(TAG, "使用已有的分组id： " + groupId);
        } else {
            // A clip that is not yet split gets the current time in milliseconds as a new group
            // id, shared by both halves of the split.
            groupId = System.currentTimeMillis();
            DebugLog.debug(TAG, "生成新的分组id： " + groupId);
        }
        return groupId;
    }

    /**
     * 清除所有的分割记录
     */
    public void clearSplitGroups() {
        DebugLog.debug(TAG, "清理分割数据: " + clips);
        // Ids are collected first, so each group is merged once even though it has several pieces,
        // and each merge posts its own event.
        HashSet<Long> groupIds = new HashSet<>();
        for (MediaClip mediaClip : clips) {
            if (mediaClip.getVideoInfo() instanceof VideoInfo) {
                if (mediaClip.getSpan().getSplited()) {
                    groupIds.add(mediaClip.getSpan().getGroupId());
                }
            }
        }
        for (Long id : groupIds) {
            mergeGroup(id);
        }
    }


    /**
     * Init video array
     *
     * @param clipPaths 视频路径列表
     */
    public void initClips(List<String> clipPaths) {
        DebugLog.info(TAG, "初始化需要处理的视频列表");

        // clean to-edit video arrays
        resetEditData();

        // resetEditData has already run, so a null list leaves the session empty when no worker
        // thread is alive.
        if (clipPaths == null) return;


        // Analyze each video information
        int size = clipPaths.size();
        boolean sameRatio = true;
        boolean lessThanOne = false;
        boolean biggerThanOne = false;
        for (int i = 0; i < size; i++) {
            String vPath = clipPaths.get(i);
            if (!TextUtils.isEmpty(vPath)) {
                MediaClip mediaClip = new MediaClip(clipPaths.get(i));

                this.clips.add(mediaClip);

                // Height over width: 1080x1920 gives 1.78 and counts as tall, 1920x1080 gives 0.56
                // and counts as wide; a square clip at exactly 1.0 counts as wide.
                float ratio = mediaClip.getVideoInfo().getScaledHeight() * 1.0f / mediaClip.getVideoInfo().getScaledWidth();
                if (ratio > 1) {
                    biggerThanOne = true;
                } else {
                    lessThanOne = true;
                }

                // Once both a tall and a wide clip have been seen, sameRatio stays false for the
                // rest of the loop.
                sameRatio = !(biggerThanOne && lessThanOne);
            }
        }


        // Skipped when a ratio is already set, which can only happen here if resetEditData did
        // nothing because a worker thread was alive.
        if (!ratioSet) {
            if (size == 1) {
                // 只有一个素材，采用NONE形式，原始大小
                DebugLog.info(TAG, "设置初始画幅调整为：只有一个素材，采用NONE形式，原始大小");
                setScaleAndRatio(GPUImageScaleType.NONE, VideoCropRatio.CUSTOM);
            } else if (sameRatio) {
                // 素材相同比例，采用fit形式，原始大小
                DebugLog.info(TAG, "设置初始画幅调整为：素材相同比例，采用fit形式，原始大小");
                setScaleAndRatio(GPUImageScaleType.FIT, VideoCropRatio.CUSTOM);
            } else {
                // 素材存在不同比例，采用fit形式，1:1大小
                DebugLog.info(TAG, "设置初始画幅调整为：素材存在不同比例，采用fit形式，1:1大小");
                setScaleAndRatio(GPUImageScaleType.FIT, VideoCropRatio.INS_RECT);
            }
        }
        // Recomputed from scratch because clips was cleared above, which may have removed earlier
        // picture clips.
        refreshImageFlag();
    }

    /**
     * 设置画幅调整参数
     *
     * @param type     缩放类型
     * @param cropType 裁剪类型
     */
    public void setScaleAndRatio(GPUImageScaleType type, VideoCropRatio cropType) {
        // Marking the ratio as set keeps a later initClips from overriding this choice until the
        // next reset.
        ratioSet = true;
        VideoFilterManager.INSTANCE.setScaleType(type);
        applyScale(type, cropType);
    }

    private void applyScale(GPUImageScaleType type, VideoCropRatio cropType) {
        // Audio values are saved before the config is replaced, so the tracks need not be read
        // again when all three are known.
        int sampleRate = 0, channel = 0, bitRate = 0;
        if (outputParams != null) {
            sampleRate = outputParams.audioSampleRate;
            channel = outputParams.audioChannel;
            bitRate = outputParams.audioBitRate;
        }
        // update params set
        resetOutputParams();
        // apply crop flags to params
        outputParams.cropType = type;
        outputParams.cropRatio = cropType;
        // Any zero among the saved values means no usable audio settings, so updateOutputParams
        // re-reads every clip's tracks instead.
        if (sampleRate != 0 && channel != 0 && bitRate != 0) {
            applyAudioParams(sampleRate, channel, bitRate);
        } else {
            updateOutputParams();
        }
    }


    private void readAudioTrack(MediaClip mediaClip) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(mediaClip.getVideoInfo().getPath());
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Every audio track counts, so a file with several audio tracks can raise the
                // values more than once.
                if (!mime.startsWith("video/") && mime.startsWith("audio/")) {
                    hasAudio = true;
                    // Keeps the larger of the current and the track's sample rate; channels are
                    // always forced to 2.
                    outputParams.audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) < outputParams.audioSampleRate ? outputParams.audioSampleRate : format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    outputParams.audioChannel = 2;
                    // Keeps the larger bit rate, and uses 96000 when the track gives none, even if
                    // that is lower than the current value.
                    outputParams.audioBitRate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? (format.getInteger(MediaFormat.KEY_BIT_RATE) < outputParams.audioBitRate ? outputParams.audioBitRate : format.getInteger(MediaFormat.KEY_BIT_RATE)) : 96000;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the native extractor is freed on both the success and the
            // failure path.
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        }
    }

    private void resetEditData() {
        // clean arrays if not working
        if (!isWorking()) {
            totalDuration = 0;
            thread = null;
            deleteTempFiles();
            resetOutputParams();
            clips.clear();
            audioEditInfo.reset();
            ratioSet = false;
            timeOffset = 0;
        }
    }

    public void deleteTempFiles() {
        for (String tempPath : tempFiles) {
            File file = new File(tempPath);
            // Only regular files are deleted and the result of delete is not checked; the list is
            // emptied regardless.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        tempFiles.clear();
    }

    public synchronized void updateProgress(int progress) {
    }

    /**
     * Sum of the clip lengths before the given index
     */
    public long computeClipOffset(int index) {
        // Sums, for each clip before index, its trim end minus start minus one, then multiplies by
        // 1000 and also stores it in totalDuration. Example: clips of 0..5000 and 0..3000 with
        // index 2 give (2999 + 4999) * 1000 = 7,998,000.
        long offset = 0;
        for (int i = index - 1; i >= 0; i--) {
            offset = offset + (clips.get(i).getTrim().getEndTime() - clips.get(i).getTrim().getStartTime()) - 1;
        }
        return totalDuration = offset * 1000;
    }

    private void applyAudioParams(int audioSampleRate, int outputAudioChannel, int outputAudioBitRate) {
        // compute audio params
        hasAudio = true;
        for (int i = 0; i < clips.size(); i++) {
            MediaClip mediaClip = clips.get(i);
            DebugLog.info(TAG, mediaClip.getVideoInfo().toString());
            boolean isFirstClip = i == 0;
            if (isFirstClip) {
                // The first clip's getTrimEnd value becomes videoDegree, which computeCropSize
                // checks against 90 and 270 when it sets the output size.
                outputParams.videoDegree = mediaClip.getVideoInfo().getTrimEnd();
                VideoCropRatio cropRatio = outputParams.cropRatio;
                // CUSTOM is an enum constant, so setting its ratio to the first clip's scaled size
                // affects every holder of CUSTOM.
                if (cropRatio == VideoCropRatio.CUSTOM) {
                    cropRatio.setRatio(mediaClip.getVideoInfo().getScaledWidth(), mediaClip.getVideoInfo().getScaledHeight());
                }
            }

            // Processing the first clip with isFirst true resets the output size to its crop size
            // before later clips can widen it.
            computeCropSize(mediaClip, isFirstClip);
            outputParams.audioSampleRate = audioSampleRate;
            outputParams.audioChannel = outputAudioChannel;
            outputParams.audioBitRate = outputAudioBitRate;
        }
        if (!hasAudio) {
            outputParams.audioSampleRate = 48000;
            outputParams.audioChannel = 2;
            outputParams.audioBitRate = 96000;
        }
        DebugLog.info(TAG, "最终拼接参数为：" + outputParams.toString());
    }

    /**
     * update output params.
     */
    public void updateOutputParams() {
        // 1st. compute audio params
        hasAudio = false;
        for (int i = 0; i < clips.size(); i++) {
            MediaClip mediaClip = clips.get(i);
            DebugLog.info(TAG, mediaClip.getVideoInfo().toString());
            boolean isFirstClip = (i == 0);
            if (isFirstClip) {
                outputParams.videoDegree = mediaClip.getVideoInfo().getTrimEnd();
                VideoCropRatio cropRatio = outputParams.cropRatio;
                if (cropRatio == VideoCropRatio.CUSTOM) {
                    cropRatio.setRatio(mediaClip.getVideoInfo().getScaledWidth(), mediaClip.getVideoInfo().getScaledHeight());
                }
            }

            computeCropSize(mediaClip, isFirstClip);
            readAudioTrack(mediaClip);
        }
        // With no audio in any clip, a fixed 48000 Hz, 2 channel, 96000 bit rate track setting is
        // used.
        if (!hasAudio) {
            outputParams.audioSampleRate = 48000;
            outputParams.audioChannel = 2;
            outputParams.audioBitRate = 96000;
        }
        DebugLog.info(TAG, "最终拼接参数为：" + outputParams.toString());
    }

    /**
     * 计算当前剪切参数
     *
     * @param mediaClip from clip
     * @param isFirst   is first clip ?
     */
    private void computeCropSize(MediaClip mediaClip, boolean isFirst) {
        if (mediaClip != null) {
            VideoSize cropSize = getCropSize(mediaClip);
            DebugLog.info(TAG, "CropSize---width:" + cropSize.getWidth() + ",height:" + cropSize.getHeight() + ",srcDegree:" + mediaClip.getVideoInfo().getTrimEnd());
            // For a rotated clip the crop width and height trade places before the comparison with
            // the output width.
            if (mediaClip.isRotated()) {
                int temp = cropSize.getWidth();
                cropSize.setWidth(cropSize.getHeight());
                cropSize.setHeight(temp);
            }
            // make sure the out size is larger than the max size of all video params.
            VideoSize outSize = outputParams.buildOutputSize();
            int inWidth = cropSize.getWidth();
            int outWidth = outSize.getWidth();
            VideoSize changeSize = new VideoSize();
            // Only width is compared: a clip that is taller but not wider leaves the output size
            // unchanged. Example: a 1920x1080 crop on a rotated clip becomes 1080x1920 and
            // replaces a 720 wide output when videoDegree is 0.
            if (isFirst || inWidth > outWidth) {
                // At 90 or 270 the sizes trade places again so the output matches the first clip's
                // rotation.
                if (outputParams.videoDegree == 90 || outputParams.videoDegree == 270) {
                    // 高宽移位
                    changeSize.setHeight(cropSize.getWidth());
                    changeSize.setWidth(cropSize.getHeight());
                } else {
                    changeSize = cropSize;
                }
                outputParams.videoWidth = changeSize.getWidth();
                outputParams.videoHeight = changeSize.getHeight();
            }
        }
    }

    private VideoSize getCropSize(MediaClip mediaClip) {
        // Crop size depends on the current crop type and ratio, so they must be set before
        // computeCropSize runs.
        return CropSizeHelper.calculate(outputParams.cropType, outputParams.cropRatio, mediaClip.getVideoInfo().getWidth(), mediaClip.getVideoInfo().getHeight(), false, mediaClip.isRotated());
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSpeeds(List<Float> speeds) {
        // The previous list is emptied before being replaced, so anyone still holding it sees it
        // empty; the new list is kept by reference, not copied.
        this.speeds.clear();
        this.speeds = speeds;
    }

    /**
     * Apply the clips to the key theme data.
     */
    public void syncKeyThemeClips() {
        KeyThemeEditState themeState = KeyThemeManager.getInstance().getEditState();

        // The clips are transformed first, so the offset below is applied to the clip list as the
        // theme has left it.
        themeState.getThemeData().transformVideoInfos(clips);

        applyTimeOffset((int) themeState.getThemeData().getDuration(), themeState.isStartIntroEnabled());

        EventBusHelper.postEvent(new TimingInfo());
    }

    public void applyTimeOffset(int offset, boolean enable) {
        // With no clips, timeOffset is left as it was.
        if (clips.size() <= 0) return;
        if (enable) {
            // Only a picture clip in first position is stretched. Example: trim end 3,000,000,
            // timeOffset 0 and offset 2000 give 5,000,000; a later offset of 1500 gives 5,000,000
            // - 2,000,000 + 1,500,000 = 4,500,000.
            if (clips.get(0).getVideoInfo() instanceof MediaFileInfo) {
                long temp = clips.get(0).getTrim().getEndTime();
                clips.get(0).getTrim().setEndTime(temp - timeOffset * 1000 + offset * 1000);
                timeOffset = offset;
            } else {
                // A video in first position is never stretched, so there is no offset to remember.
                timeOffset = 0;
            }
        } else {
            if (clips.get(0).getVideoInfo() instanceof MediaFileInfo) {
                long temp = clips.get(0).getTrim().getEndTime();
                // Takes back the offset added earlier so the picture returns to its own length;
                // with 1500 remembered, 4,500,000 becomes 3,000,000.
                clips.get(0).getTrim().setEndTime(temp - timeOffset * 1000);
            }
            timeOffset = 0;
        }

    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public List<Float> getSpeeds() {
        return speeds;
    }

    public void setPendingPaths(List<String> pendingPaths) {
        // Same replacement as setSpeeds: the old list is emptied and the caller's list is kept by
        // reference.
        this.pendingPaths.clear();
        this.pendingPaths = pendingPaths;
    }

    /**
     * Get the start time of the clip
     *
     * @param mediaClip to try current clip.
     * @return the start time of the clip
     */
    public long getClipStartTime(MediaClip mediaClip) {
        long step = 0;
        // Compares by identity, not equals, and adds up the scaled durations before the clip; a
        // clip not in the list gets the total of all clips.
        for (MediaClip mediaClipTemp : clips) {
            if (mediaClipTemp == mediaClip) {
                break;
            }
            step += mediaClipTemp.getTrim().getScaledDuration();
        }
        return step;
    }

    /**
     * @param groupId video split id
     * @return the video clips having been split
     */
    public int countGroupClips(long groupId) {
        // -1 marks a clip that is not split, so asking for group -1 always gives 0.
        if (groupId == -1) {
            return 0;
        }
        int count = 0;
        for (MediaClip mediaClip : clips) {
            if (mediaClip.getVideoInfo() instanceof VideoInfo) {
                if (mediaClip.getSpan().getGroupId() == -1) {
                    // not split
                } else if (mediaClip.getSpan().getGroupId() == groupId) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * split clip
     *
     * @param clip
     * @param splitPoint 分割点
     */
    public void splitClip(MediaClip clip, long splitPoint) {
        int index = clips.indexOf(clip);
        if (index < 0) {
            ToastUtils2.show(WowApplication.getApplication(), R.string.split_too_short_hint);
            return;
        }
        // What stays after the split point; zero or less means the split point is at or past the
        // end, so a hint is shown and nothing changes.
        long removeTime = clip.getTrim().getDuration() - splitPoint;
        if (removeTime <= 0) {
            ToastUtils2.show(WowApplication.getApplication(), R.string.split_too_short_hint);
            return;
        }

        List<MediaClip> mediaClips = new ArrayList<>();
        // The original keeps the first splitPoint and the new clip of the same file gets the rest,
        // both times 1000 for the trim. Example: duration 5000 and split 2000 give trim ends
        // 2,000,000 and 3,000,000.
        clip.getTrim().setEndTime(splitPoint * 1000);
        MediaClip mediaClip2 = new MediaClip(clip.getVideoInfo().getPath());
        mediaClip2.getTrim().setEndTime(removeTime * 1000);
        mediaClips.add(mediaClip2);
        // 同步到关键主题
        KeyThemeController controller = KeyThemeManager.getInstance().getEditState().getThemeData();
        // The new clip is handed to the key theme controller for position index + 1, right after
        // the original.
        controller.insertVideoInfosAt(clips, mediaClips, index + 1);
    }

    /**
     * split and sync to the key theme
     *
     * @param clip       to-split {@link MediaClip}
     * @param deltaInSec split point
     * @return result
     */
    public boolean insertSplitClip(MediaClip clip, long deltaInSec) {
        boolean result = false;
        int index = clips.indexOf(clip);
        if (index < 0) return result;

        String path = clip.getVideoInfo().getPath();
        // Span and trim ends are read before the clip is cut below, since the second half needs
        // the original ends.
        long endTime = clip.getSpan().getEndTime();
        long splitEndTime = clip.getTrim().getEndTime();
        float speed = clip.getTrim().getSpeed();

        Long groupId = getGroupId(clip);

        List<MediaClip> mediaClips = new ArrayList<>();
        MediaClip mediaClip2 = new MediaClip(path);
        // The second half is only queued when the path is a valid file; result is true only in
        // that case.
        if (!TextUtils.isEmpty(path) && FileUtils2.isValidFile(path)) {
            mediaClips.add(mediaClip2);
            computeCropSize(mediaClip2, false);
            readAudioTrack(mediaClip2);
            if (mediaClip2.getVideoInfo() instanceof MediaFileInfo) {
                hasImageClip = true;
            } else if (mediaClip2.getVideoInfo() instanceof VideoInfo) {
                // Both halves share the group id; the second half starts at the split point and
                // keeps the original ends and speed. Example: span 0..8000 split at 3000 gives
                // 3000..8000 and trim 3,000,000..8,000,000.
                mediaClip2.getSpan().setSplited(true);
                mediaClip2.getSpan().setGroupId(groupId);
                mediaClip2.getSpan().setStartTime(deltaInSec);
                mediaClip2.getSpan().setEndTime(endTime);
                mediaClip2.getTrim().setStartTime(deltaInSec * 1000);
                mediaClip2.getTrim().setEndTime(splitEndTime);
                mediaClip2.getTrim().setSpeed(speed);
            }
            result = true;
        }
        // The original is cut to end at the split point, in span units as given and in trim units
        // times 1000.
        clip.getSpan().setSplited(true);
        clip.getSpan().setGroupId(groupId);
        clip.getSpan().setEndTime(deltaInSec);
        clip.getTrim().setEndTime(deltaInSec * 1000);

        KeyThemeManager.getInstance().getEditState().getThemeData().insertVideoInfosAt(clips, mediaClips, index + 1);
        return result;
    }

    /**
     * Swap the position of two clips
     *
     * @param index    source index
     * @param newIndex target index
     */
    public void swapClips(int index, int newIndex) {
        int count = clips.size();
        if (index <= count && newIndex <= count) {
            Collections.swap(clips, index, newIndex);
            // Moving a clip into or out of position 0 changes the clip that sets videoDegree, the
            // CUSTOM ratio and the base size, so the output parameters are recomputed.
            if (index == 0 || newIndex == 0) {
                updateOutputParams();
            }
            EventBusHelper.postEvent(new TimingInfo());
        }
    }

    /** Index of the clip that the trim and split panels work on. */
    private int curTrimPosition;

    public int getCurTrimPosition() {
        return curTrimPosition;
    }

    public void setCurTrimPosition(int curTrimPosition) {
        this.curTrimPosition = curTrimPosition;
    }

    public int getClipCount() {
        return clips.size();
    }

    public List<MediaClip> getMediaClips() {
        return clips;
    }

    public void setClips(List<MediaClip> ordered) {
        // Same rule as reorderClips: the new list must have the same size, or
        // IllegalStateException is thrown.
        reorderClips(ordered);
    }

    /** Whether added music must be mixed into the exported video. */
    public boolean needsAudioMix() {
        return areMaterialsExist();
    }

    /**
     * Splits a video clip at an offset into its media, in milliseconds: the second half goes on
     * from there in the same media, as the split panel's insertSplitClip makes it.
     */
    public void splitVideoClip(MediaClip clip, long mediaOffsetMs) {
        // The boolean result of insertSplitClip is dropped, so callers cannot tell whether the
        // second half was created.
        insertSplitClip(clip, mediaOffsetMs);
    }

    /**
     * Splits a picture clip at a point of its time on the timeline, in milliseconds: two showings
     * of the picture, of the two lengths (splitClip).
     */
    public void splitImageClip(MediaClip clip, long timelinePosMs) {
        splitClip(clip, timelinePosMs);
    }

    /**
     * Returns the live config; resetOutputParams replaces the object, so a reference kept by a
     * caller goes stale after any reset.
     */
    public VideoExportConfig getOutputParams() {
        return outputParams;
    }

    public long getTotalDuration() {
        return totalDuration;
    }
    private void refreshImageFlag() {
        // Cleared first and set again on the first picture clip found, so the flag follows the
        // current list after removals.
        hasImageClip = false;
        for (MediaClip mediaClip : this.clips) {
            if (mediaClip.getVideoInfo() instanceof MediaFileInfo) {
                hasImageClip = true;
                break;
            }
        }
    }

    @NonNull
    public Map<String, Float> getSpeedMap() {
        // Returns the live map; entries written by callers stay until they remove them, since no
        // reset here clears it.
        return speedMap;
    }


}
