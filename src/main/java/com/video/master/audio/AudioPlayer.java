/*
 * Plays a queue of audio clips through one ExoPlayer instance as a single continuous stream.
 * Callers fill the pending list, and prepareSource (called directly, or lazily through play) turns
 * it into one clipped source per usable track and hands the player their concatenation. The tracks
 * list holds the entries that survived filtering, so indexForPosition and seekToPosition map
 * timeline positions to window indices through it. A player listener keeps the isPlaying and
 * isBuffering flags current, and clearQueue drops the prepared source so the next play rebuilds
 * it.
 */
package com.video.master.audio;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.video.master.application.WowApplication;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.ListUtils;
import com.video.master.utils.file.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioPlayer {

    protected Context context;
    protected SimpleExoPlayer player;
    protected DefaultDataSourceFactory dataSourceFactory;
    /**
     * Entries behind the prepared source after missing files were removed; entry i matches window
     * i of the concatenation.
     */
    private List<MusicEditInfo> tracks = new ArrayList<>();
    /**
     * Queue edited by callers; it is read only when prepareSource builds a new source.
     */
    protected List<MusicEditInfo> pendingTracks = new ArrayList<>();
    private boolean isPlaying;
    /**
     * Null means nothing is prepared; ensurePrepared relies on this.
     */
    private MediaSource mediaSource;
    private boolean isBuffering;

    public AudioPlayer(Context context) {
        this.context = context;
        initPlayer();
    }

    /**
     * ClippingMediaSource takes microseconds; negative bounds are raised to 0 before clipping.
     */
    private MediaSource createClip(Uri uri, long start, long end) {
        start = start < 0 ? 0 : start;
        end = end < 0 ? 0 : end;
        return new ClippingMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri), start, end);
    }

    private MediaSource createFileClip(String path, long start, long end) {
        return createClip(Uri.fromFile(new File(path)), start, end);
    }

    /**
     * Stores the buildTracks result as tracks, then removes entries with an empty or absent path
     * from that same list through the iterator. This keeps tracks aligned with the windows of the
     * returned concatenation. With the default buildTracks this is the pending list itself, so the
     * removals shrink the queue too.
     */
    private MediaSource buildMediaSource(List<MusicEditInfo> list) {
        tracks = buildTracks(list);
        List<MediaSource> mediaSources = new ArrayList<>();
        Iterator<MusicEditInfo> iterator = tracks.iterator();
        while (iterator.hasNext()) {
            MusicEditInfo info = iterator.next();
            String path = info.getPath();
            if (TextUtils.isEmpty(path) || !FileUtils2.exists(path)) {
                iterator.remove();
            } else {
                // Millisecond clip bounds become microseconds, e.g. 2500 ms gives 2,500,000.
                long start = info.getClipStartTimeMs() * 1000;
                long end = info.getClipEndTimeMs() * 1000;
                // Enabled entries play their raw resource instead of the file, though the path
                // must still exist on disk to get here.
                if (info.isEnabled()) {
                    mediaSources.add(createRawClip(info.getRawResId(), start, end));
                    continue;
                }
                if (FileUtils2.exists(path))
                    mediaSources.add(createFileClip(path, start, end));
            }
        }
        ConcatenatingMediaSource m = new ConcatenatingMediaSource();
        m.addMediaSources(mediaSources);
        return m;
    }

    /**
     * Opens the raw resource only to read back its resolved URI, closes it, and clips that URI
     * like any other.
     */
    private MediaSource createRawClip(@RawRes int resID, long start, long end) {
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resID));
        RawResourceDataSource source = new RawResourceDataSource(WowApplication.getApplication());
        Uri uri = null;
        try {
            source.open(dataSpec);
            uri = source.getUri();
            source.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        return createClip(uri, start, end);
    }

    private void ensurePrepared() {
        if (mediaSource == null) prepareSource();
    }

    private void initPlayer() {
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context)).build();
        // The second argument of DefaultDataSourceFactory is the user agent string.
        dataSourceFactory = new DefaultDataSourceFactory(context, "audio/mpeg");
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // isPlaying stays true while buffering and turns false at STATE_ENDED even if
                // playWhenReady is still set.
                isBuffering = playbackState == Player.STATE_BUFFERING;
                isPlaying = playWhenReady && playbackState != Player.STATE_ENDED;
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }
        });
    }

    /**
     * Any exception from the player is printed and swallowed.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        try {
            player.setPlayWhenReady(playWhenReady);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setVolume(@FloatRange(from = 0, to = 1) float volume) {
        // Out-of-range values are clamped, e.g. 1.4 becomes 1, and an unchanged volume skips the
        // player call.
        if (volume < 0)
            volume = 0;
        if (volume > 1)
            volume = 1;
        if (Float.compare(player.getVolume(), volume) == 0) return;
        player.setVolume(volume);
    }

    public void resume() {
        play();
    }

    /**
     * Seeks to the start of the first window without rebuilding the source.
     */
    public void restart() {
        pause();
        player.seekTo(0L);
    }

    /**
     * Returns the first track whose cumulative clip duration reaches position. With durations 3000
     * and 5000 ms, position 4000 gives 3000 < 4000 at i=0, then 8000 ≥ 4000, so 1. An empty list
     * or a position past the total gives 0.
     */
    public int indexForPosition(int position) {
        if (ListUtils.isEmpty(tracks))
            return 0;
        long time = 0L;
        int size = tracks.size();
        for (int i = 0; i < size; i++) {
            MusicEditInfo music = tracks.get(i);
            time += music.getClipDurationMs();
            if (time >= position) return i;
        }
        return 0;
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public List<MusicEditInfo> getTracks() {
        return tracks;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public @NonNull List<MusicEditInfo> getPendingTracks() {
        return pendingTracks;
    }

    public float getVolume() {
        return player.getVolume();
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isQueueEmpty() {
        return pendingTracks.isEmpty();
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /**
     * Rebuilds from the queue on every call and re-prepares the player, replacing any current
     * source.
     */
    public void prepareSource() {
        mediaSource = buildMediaSource(pendingTracks);
        player.prepare(mediaSource);
    }

    public void release() {
        try {
            player.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clearQueue() {
        pendingTracks.clear();
        // The player keeps its old source until the next play triggers a rebuild.
        mediaSource = null;
    }

    public void reset() {
        // Prepares an empty concatenation, leaving the player paused with nothing to play.
        pendingTracks.clear();
        prepareSource();
        pause();
    }

    public void play() {
        ensurePrepared();
        setPlayWhenReady(true);
        // Cleared here until the listener next reports STATE_BUFFERING.
        isBuffering = false;
    }

    public void seekToPosition(int position) {
        int windowIndex = 0, offset = 0;
        if (!ListUtils.isEmpty(tracks)) {
            windowIndex = indexForPosition(position);
            // The offset inside the window is position minus the track's reported start. For
            // example, start 3000 and position 4000 give window 1 at offset 1000; a negative
            // result is clamped to 0 below.
            offset = position - tracks.get(windowIndex).getStartPositionMs();
        }
        seekToWindow(windowIndex, offset >= 0 ? offset : 0);
    }

    public void seekToWindow(int windowIndex, int offset) {
        player.seekTo(windowIndex, offset);
    }

    /**
     * Override hook; the default returns the same list instance it receives.
     */
    protected List<MusicEditInfo> buildTracks(List<MusicEditInfo> list) {
        return list;
    }

}
