/*
 * The static passThrough flag, shared by all instances, makes both conversions return their input
 * unchanged; constructing or releasing an instance sets it back to true, so setPassThrough(false)
 * must come after construction for speed mapping to apply. Otherwise the clips from
 * VideoEditDataManager are walked in order, summing each clip's trim duration on the timeline
 * scale and its scaled duration on the playback scale until the target falls inside a clip. An
 * instance also keeps the clip list read at construction, records the mapped position in
 * currentIndex and pushes the found clip's speed to the player fragment.
 */
package com.video.master.function.edit.trim;

import android.util.Pair;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.utils.log.DebugLog;

import java.util.List;

// Maps timeline positions to playback positions across clips, taking each clip's speed into account
public class TrimTimeMapper {
    private static boolean passThrough = true;
    /**
     * Holds the mapped playback position from the last applySpeedAt call, or the raw position in
     * pass-through mode, not a list index.
     */
    private int currentIndex;
    private VideoEditPlayerFragment playerFragment;
    /**
     * Read once in the constructor and used by findSegmentAt; the static methods read the
     * manager's list again on each call.
     */
    private List<MediaClip> segments;

    public TrimTimeMapper(VideoEditPlayerFragment bridge) {
        playerFragment = bridge;
        segments = VideoEditDataManager.getInstance().getClips();
        passThrough = true;
    }

    public static long timelineToPosition(long timelinePos) {
        if(passThrough) {
            return timelinePos;
        }
        final List<MediaClip> segments = VideoEditDataManager.getInstance().getClips();
        if(segments != null && segments.size() != 0) {
            // Positions of zero or less and single-clip lists skip the walk and just divide by the
            // first clip's speed.
            if(timelinePos > 0 && segments.size() != 1) {
                int accTimeline = 0;
                int accPosition = 0;
                int prevTimeline = 0;
                for (int i = 0; i < segments.size(); i++) {
                    final MediaClip data = segments.get(i);
                    TrimInfo timing = data.getTrim();
                    accTimeline += timing.getDuration();
                    if (timelinePos <= accTimeline) {
                        // The offset from the clip's timeline start is divided by its speed and
                        // added to the scaled lengths before it, then truncated; clips of 10 at
                        // speed 1 and 10 at speed 2 (scaled 5) map timeline 15 to 10 + 5/2 = 12.
                        return (int) (accPosition + (timelinePos - prevTimeline) / timing.getSpeed());
                    } else {
                        accPosition += timing.getScaledDuration();
                        prevTimeline = accTimeline;
                    }
                }
                // Past the end of all clips, the position falls back to dividing by the first
                // clip's speed.
                TrimInfo timing = segments.get(0).getTrim();
                return (int) (timelinePos / timing.getSpeed());
            } else {
                TrimInfo timing = segments.get(0).getTrim();
                return (int) (timelinePos / timing.getSpeed());
            }
        }
        return timelinePos;
    }
    public static long positionToTimeline(long position) {
        if(passThrough) {
            return position;
        }
        final List<MediaClip> segments = VideoEditDataManager.getInstance().getClips();
        if(segments != null && segments.size() != 0) {
            if(position > 0 && segments.size() != 1) {
                int accTimeline = 0;
                int accPosition = 0;
                int prevPosition = 0;
                for (int i = 0; i < segments.size(); i++) {
                    final MediaClip data = segments.get(i);
                    TrimInfo timing = data.getTrim();
                    accPosition += timing.getScaledDuration();
                    if (position <= accPosition) {
                        // The reverse step multiplies the offset into the clip's scaled span by
                        // its speed; with the clips above, position 12 maps to 10 + 2*2 = 14.
                        return (int) (accTimeline + (position - prevPosition) * timing.getSpeed());
                    } else {
                        accTimeline += timing.getDuration();
                        prevPosition = accPosition;
                    }
                }
                TrimInfo timing = segments.get(0).getTrim();
                return (int) (position * timing.getSpeed());
            } else {
                TrimInfo timing = segments.get(0).getTrim();
                return (int) (position * timing.getSpeed());
            }
        }
        return position;
    }

    /**
     * Same walk as timelineToPosition over the stored list, but it returns the matched clip's
     * TrimInfo and stores the mapped position in currentIndex.
     */
    private TrimInfo findSegmentAt(long timelinePos) {
        if(segments == null) return null;
        if(timelinePos > 0 && segments.size() != 1) {
            int accTimeline = 0;
            int accPosition = 0;
            int prevTimeline = 0;
            for (int i = 0; i < segments.size(); i++) {
                final MediaClip data = segments.get(i);
                TrimInfo timing = data.getTrim();
                accTimeline += timing.getDuration();
                if (timelinePos <= accTimeline) {
                    currentIndex = (int) (accPosition + (timelinePos - prevTimeline) / timing.getSpeed());
                    return timing;
                } else {
                    accPosition += timing.getScaledDuration();
                    prevTimeline = accTimeline;
                }
            }
            TrimInfo timing = segments.get(0).getTrim();
            currentIndex = (int) (timelinePos / timing.getSpeed());
            return timing;
        } else {
            TrimInfo timing = segments.get(0).getTrim();
            currentIndex = (int) (timelinePos / timing.getSpeed());
            return timing;
        }
    }

    /**
     * Gives the playback-scale start and end of the clip at segmentIndex by summing the scaled
     * durations of earlier clips; scaled lengths 10 and 5 with index 1 give (10, 15). An empty
     * list gives (0, 0), and a negative index skips the loop and gives (0, first clip's scaled
     * length).
     */
    public static Pair<Long, Long> getSegmentRange(int segmentIndex) {
        List<MediaClip> timings = VideoEditDataManager.getInstance().getClips();
        if(timings == null || timings.size() == 0) {
            return new Pair<>(Long.valueOf(0), Long.valueOf(0));
        }
        TrimInfo timing = null;
        long fullPosition = 0L;
        for(int i = 0; i <= segmentIndex; i++) {
            timing = timings.get(i).getTrim();
            if(i <= segmentIndex - 1) {
                fullPosition += timing.getScaledDuration();
            }
        }
        if(timing == null) {
            return new Pair<>(Long.valueOf(0), timings.get(0).getTrim().getScaledDuration());
        } else {
            return new Pair<>(fullPosition, fullPosition + timing.getScaledDuration());
        }
    }

    /**
     * In pass-through mode it only records the raw position; otherwise it finds the clip and sets
     * the player's speed to that clip's speed.
     */
    public void applySpeedAt(long position) {
        if(passThrough) {
            currentIndex = (int) position;
            return;
        }
        TrimInfo timing = findSegmentAt(position);
        if(timing == null) return;
        if(playerFragment != null) {
            playerFragment.setEngineSpeed(timing.getSpeed());
            if(DebugLog.enabled) {
                DebugLog.debug("PlaySpeedChange", "current speed:" + timing.getSpeed() + ", pos:" + position);
            }
        }
    }

    public static boolean isPassThrough() {
        return passThrough;
    }

    public static void setPassThrough(boolean pt) {
        passThrough = pt;
    }

    public int getIndex() {
        return currentIndex;
    }

    /**
     * Sets the shared flag back to true, so the static conversions and every other instance return
     * to pass-through.
     */
    public void release() {
        passThrough = true;
        playerFragment = null;
    }
}
