/*
 * Stand-in for the outside speed-transcode library (video.speed.transcode), which no served
 * package provides. It does the work its one caller needs with the platform's MediaExtractor and
 * MediaMuxer: the part [startMs, endMs] of the input is copied to the output with each sample's
 * time divided by the speed, so it plays that much faster or slower; the audio track is dropped
 * when asked. Samples are copied as they are, not re-encoded.
 */
package video.speed.transcode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Builder gathers the paths, cut bounds, speed and audio choice, and execute does everything in
 * one pass. It keeps video tracks and, unless removed, audio tracks, seeks to the sync sample at
 * or before startMs, and copies samples until one passes endMs, where -1 (the default) means the
 * file's end. Times are shifted so the cut starts at zero, then divided by the speed.
 */
public class VideoTranscoder {

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String inputPath;
        private String outputPath;
        private int startMs;
        private int endMs = -1;
        private float speed = 1.0f;
        private boolean removeAudio;

        public Builder setInputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public Builder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public Builder setStartMs(int startMs) {
            this.startMs = startMs;
            return this;
        }

        public Builder setEndMs(int endMs) {
            this.endMs = endMs;
            return this;
        }

        public Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder setRemoveAudio(boolean removeAudio) {
            this.removeAudio = removeAudio;
            return this;
        }

        /** Writes the output file; throws when the input can't be read or the output written. */
        public void execute() throws IOException {
            if (speed <= 0f) {
                throw new IllegalArgumentException("speed must be positive: " + speed);
            }
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = null;
            try {
                extractor.setDataSource(inputPath);
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int trackCount = extractor.getTrackCount();
                int[] outTracks = new int[trackCount];
                int maxSize = 1024 * 1024;
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    boolean video = mime != null && mime.startsWith("video/");
                    boolean audio = mime != null && mime.startsWith("audio/");
                    if (video || (audio && !removeAudio)) {
                        extractor.selectTrack(i);
                        outTracks[i] = muxer.addTrack(format);
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                        }
                    } else {
                        outTracks[i] = -1;
                    }
                }
                long startUs = startMs * 1000L;
                long endUs = endMs < 0 ? Long.MAX_VALUE : endMs * 1000L;
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                muxer.start();
                ByteBuffer buffer = ByteBuffer.allocate(maxSize);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    long timeUs = extractor.getSampleTime();
                    if (timeUs > endUs) {
                        break;
                    }
                    int track = outTracks[extractor.getSampleTrackIndex()];
                    if (track >= 0) {
                        info.offset = 0;
                        info.size = size;
                        info.presentationTimeUs = (long) (Math.max(0L, timeUs - startUs) / speed);
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(track, buffer, info);
                    }
                    extractor.advance();
                }
                muxer.stop();
            } finally {
                extractor.release();
                if (muxer != null) {
                    muxer.release();
                }
            }
        }
    }
}
