package com.video.master.av.picvideo;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.video.master.application.EventBusHelper;
import com.video.master.media.task.ProcessResult;
import com.video.master.media2.VideoExportConfig;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Joins exported clips into one file without re-encoding: each file's video and audio samples
 * are copied after the previous file's, their times shifted (and, for a clip with a speed in
 * speedMap, video times divided by that speed; such a clip's audio is left out, as its samples
 * cannot be retimed). Runs on its own thread and reports as ProcessResult events: PROCESSING
 * with progress 0..100, then SUCCESS with the output path as message, or FAILED.
 */
public class ConcatVideoComposer {

    /** Told the encoder's output format once an export's muxer starts. */
    public interface FormatListener {
        void onFormatChanged(MediaFormat mediaFormat);
    }

    private ConcatVideoComposer() {
    }

    /**
     * videoFormat is the format the clips were encoded with (null: the first file's own). The
     * audio settings describe the clips' audio; it is copied as it is.
     */
    public static void concat(final VideoExportConfig config, List<String> paths, final File dstFile,
                              int audioSampleRate, int audioChannel, int audioBitRate, int bitsPerSample,
                              float videoWeight, final Map<String, Float> speedMap, final MediaFormat videoFormat) {
        final List<String> files = new ArrayList<>(paths);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(ProcessResult.PROCESSING, 0f, "");
                try {
                    join(files, dstFile, speedMap, videoFormat);
                    post(ProcessResult.SUCCESS, 100f, dstFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    post(ProcessResult.FAILED, 0f, String.valueOf(e.getMessage()));
                }
            }
        }, "ConcatVideoComposer").start();
    }

    private static void post(int state, float progress, String message) {
        ProcessResult result = new ProcessResult();
        result.setState(state);
        result.setProgress(progress);
        result.setMessage(message);
        EventBusHelper.postEvent(result);
    }

    private static void join(List<String> files, File dstFile, Map<String, Float> speedMap,
                             MediaFormat videoFormat) throws Exception {
        if (files.isEmpty()) {
            throw new IllegalArgumentException("nothing to join");
        }
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Track formats come from the first file that has each kind.
        MediaFormat audioFormat = null;
        for (String path : files) {
            MediaExtractor probe = new MediaExtractor();
            try {
            probe.setDataSource(path);
            for (int i = 0; i < probe.getTrackCount(); i++) {
                MediaFormat format = probe.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (videoFormat == null && mime.startsWith("video/")) {
                    videoFormat = format;
                } else if (audioFormat == null && mime.startsWith("audio/")) {
                    audioFormat = format;
                }
            }
            } finally {
                probe.release();
            }
        }
        if (videoFormat == null) {
            throw new IllegalStateException("no video track");
        }
        MediaMuxer muxer = new MediaMuxer(dstFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int videoOut = muxer.addTrack(videoFormat);
        int audioOut = audioFormat != null ? muxer.addTrack(audioFormat) : -1;
        muxer.start();
        ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        try {
            for (int index = 0; index < files.size(); index++) {
                String path = files.get(index);
                Float speedValue = speedMap != null ? speedMap.get(path) : null;
                float speed = speedValue != null && speedValue > 0 ? speedValue : 1f;
                MediaExtractor extractor = new MediaExtractor();
                long clipEndUs = 0;
                try {
                extractor.setDataSource(path);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    boolean video = mime.startsWith("video/");
                    if (!video && (audioOut < 0 || speed != 1f || !mime.startsWith("audio/"))) {
                        continue;
                    }
                    extractor.selectTrack(i);
                    while (true) {
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            break;
                        }
                        long time = (long) (extractor.getSampleTime() / speed);
                        info.set(0, size, offsetUs + time, extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
                        muxer.writeSampleData(video ? videoOut : audioOut, buffer, info);
                        if (video) {
                            clipEndUs = Math.max(clipEndUs, time);
                        }
                        extractor.advance();
                    }
                    extractor.unselectTrack(i);
                }
                } finally {
                    extractor.release();
                }
                // The next clip starts one frame (30 fps) after this one's last frame.
                offsetUs += clipEndUs + 33333L;
                post(ProcessResult.PROCESSING, (index + 1) * 100f / files.size(), "");
            }
        } finally {
            muxer.stop();
            muxer.release();
        }
    }
}
