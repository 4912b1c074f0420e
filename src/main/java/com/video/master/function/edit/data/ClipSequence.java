/*
 * Treats an ordered, synchronized list of clips as one MediaClip. Clips are appended by path.
 * getTrim sums their trimmed durations into one shared TrimInfo. getVideoInfo exposes an inner
 * info whose size comes from the first image clip. The inner info's duration reads that shared
 * TrimInfo, so it stays 0 until getTrim has run and then reflects the clips as of the last getTrim
 * call.
 */
package com.video.master.function.edit.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClipSequence extends MediaClip {
    /**
     * Starts with end 0 and is rewritten by every getTrim call; SequenceVideoInfo.getDuration
     * reads it too.
     */
    private final TrimInfo totalTrim = new TrimInfo(0L);
    private final List<MediaClip> clips = Collections.synchronizedList(new ArrayList<>());
    private final VideoInfo2 sequenceInfo = new SequenceVideoInfo();
    /**
     * Cached sizes shared with SequenceVideoInfo; 0 means not yet computed, so the lookup repeats
     * while they stay 0.
     */
    private int width;
    private int height;

    private final boolean sequential = true;

    /**
     * dur only takes effect when src is an image file; for a video path, MediaClip(String, long)
     * uses the video's own duration.
     */
    public void addImageClip(String src, long dur) {
        clips.add(new MediaClip(src, dur));
    }

    /**
     * Returns the info of the first image clip in list order, or null when the list is empty or
     * holds only videos.
     */
    private VideoInfo2 findImageVideoInfo() {
        for (MediaClip clip : clips) {
            if (clip.isImage()) return clip.getVideoInfo();
        }
        return null;
    }

    public void addClip(String src) {
        clips.add(new MediaClip(src));
    }

    /**
     * Returns the live list, so changes made through it show up in later getTrim calls and size
     * lookups.
     */
    public List<MediaClip> getClips() {
        return clips;
    }

    public MediaClip getFirstImageClip() {
        for (MediaClip clip : clips) {
            if (clip.isImage()) return clip;
        }
        return null;
    }

    public MediaClip getFirstVideoClip() {
        for (MediaClip clip : clips) {
            if (!clip.isImage()) return clip;
        }
        return null;
    }

    @Override
    public TrimInfo getTrim() {
        long dur = 0;
        // Each clip's getDuration is (end - start) / 1000, so multiplying the sum by 1000 restores
        // the end-time scale: durations 2000 and 3000 give end 5,000,000 and getDuration 5000
        // again.
        for (MediaClip clip : clips) dur += clip.getTrim().getDuration();
        totalTrim.setEndTime(dur * 1000L);
        return totalTrim;
    }

    @Override
    public VideoInfo2 getVideoInfo() {
        return sequenceInfo;
    }

    @Override
    public boolean isRotated() {
        return false;
    }

    private class SequenceVideoInfo implements VideoInfo2 {
        @Override
        public String getPath() {
            // The sequence has no single source file, so the path is empty.
            return "";
        }

        @Override
        public int getScaledWidth() {
            if (!sequential) {
                if (width == 0) {
                    for (MediaClip clip : clips) {
                        width = clip.getVideoInfo().getScaledWidth();
                        break;
                    }
                }
                return width;
            }
            // Looked up once and cached; with no image clip the width falls back to 1080.
            if (width == 0) {
                VideoInfo2 info = findImageVideoInfo();
                if (info != null) width = info.getScaledWidth();
                else width = 1080;
            }
            return width;
        }

        @Override
        public int getScaledHeight() {
            if (!sequential) {
                if (height == 0) {
                    for (MediaClip clip : clips) {
                        height = clip.getVideoInfo().getScaledHeight();
                        break;
                    }
                }
                return height;
            }
            // Same lookup as the width: the first image clip's scaled height, else 1080.
            if (height == 0) {
                VideoInfo2 info = findImageVideoInfo();
                if (info != null) height = info.getScaledHeight();
                else height = 1080;
            }
            return height;
        }

        @Override
        public int getTrimStart() {
            return 0;
        }

        @Override
        public int getTrimEnd() {
            return 0;
        }

        @Override
        public int getBitRate() {
            return 0;
        }

        @Override
        public long getDuration() {
            return totalTrim.getDuration();
        }

        @Override
        public int getWidth() {
            return getScaledWidth();
        }

        @Override
        public int getHeight() {
            return getScaledHeight();
        }

        @Override
        public String[] getLocation() {
            return new String[0];
        }
    }
}
