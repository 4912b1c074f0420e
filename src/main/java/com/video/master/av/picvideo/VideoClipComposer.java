/*
 * Exports one clip of a source video into a new file. The worker thread seeks the video track to
 * the trim start and decodes frames onto a surface. It draws each frame inside the trimmed range
 * through the filter group into the encoder, shifting the timestamps so the output starts at 0.
 * `drainEncoder` adds the video track and any AAC track to the muxer and starts it when the
 * encoder first reports its format. Once the video has ended, `copyAudio` writes the source's
 * compressed audio samples of the same range unchanged. All codecs, GL objects and the muxer are
 * released before the listener hears the result.
 */
package com.video.master.av.picvideo;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.media2.VideoExportConfig;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Exports one video clip: its trimmed range is decoded onto an external texture, drawn through
 * the filter group at the output size and encoded to H.264; the source's audio samples of that
 * range are copied into the same file. Runs on its own thread; results go to the listeners.
 */
public class VideoClipComposer extends BaseVideoMaker {

    /**
     * How long each dequeue waits for a decoder or encoder buffer: 10 ms.
     */
    private static final long TIMEOUT_US = 10000L;

    /**
     * 0 or less means no limit; otherwise the end of the range is capped at start plus this many
     * milliseconds.
     */
    private final long durationLimitMs;
    /**
     * Receives the encoder's output format once the muxer starts; null from `create`.
     */
    private final ConcatVideoComposer.FormatListener formatListener;
    /**
     * A 4x4 texture matrix that `awaitFrame` fills for each drawn frame and `setSourceTransform`
     * then receives.
     */
    private final float[] transform = new float[16];
    /**
     * Written by `cancel` on any thread; volatile so the worker sees it at the top of each decode
     * loop pass.
     */
    private volatile boolean cancelled;
    /**
     * A second extractor on the same file, so audio can be read apart from the video extractor; it
     * also supplies the audio format for the muxer.
     */
    private MediaExtractor audioExtractor;
    /**
     * Index of the AAC track in `audioExtractor`, or -1 when the source has none.
     */
    private int audioTrack = -1;
    /**
     * Muxer index of the copied audio track; it stays -1 until `drainEncoder` adds the track.
     */
    private int muxerAudioTrack = -1;

    public static void compose(MediaClip clip, VideoExportConfig config, File srcFile, File dstFile,
                               FilterGroup filterGroup, int width, int height, int rotationDegree,
                               GPUImageScaleType scaleType, float red, float green, float blue, float alpha,
                               ClipExportListener listener, ConcatVideoComposer.FormatListener formatListener) {
        // A durationMs of 0 means no cap, so the whole trimmed range is exported.
        compose(clip, config, srcFile, dstFile, filterGroup, width, height, rotationDegree, scaleType,
                red, green, blue, alpha, 0L, listener, formatListener);
    }

    /** As above; a durationMs above 0 ends the output after that much of the clip. */
    public static void compose(MediaClip clip, VideoExportConfig config, File srcFile, File dstFile,
                               FilterGroup filterGroup, int width, int height, int rotationDegree,
                               GPUImageScaleType scaleType, float red, float green, float blue, float alpha,
                               long durationMs, ClipExportListener listener,
                               ConcatVideoComposer.FormatListener formatListener) {
        // Returns at once; the export runs on the new thread, and the result arrives through the
        // listener on that thread.
        new VideoClipComposer(clip, config, srcFile, dstFile, filterGroup, width, height, rotationDegree,
                scaleType, red, green, blue, alpha, durationMs, listener, formatListener).start();
    }

    /** Exports the whole of srcFile at the given bit rate (0: from the size) and location (or null). */
    public static VideoClipComposer create(File srcFile, File dstFile, FilterGroup filterGroup, int width, int height,
                                           int rotationDegree, int bitRate, float[] location, ClipExportListener listener) {
        // A null clip means no trim, so the range is the whole file; formatListener is null.
        // Unlike `compose`, this does not start the export; the caller calls `start()`.
        VideoClipComposer composer = new VideoClipComposer(null, null, srcFile, dstFile, filterGroup, width, height,
                rotationDegree, GPUImageScaleType.FULL, 0f, 0f, 0f, 1f, 0L, listener, null);
        // Set after construction, before the caller has a chance to call `start()`.
        composer.videoBitRate = bitRate;
        composer.location = location;
        return composer;
    }

    /** Runs the export on its own thread. */
    public void start() {
        final VideoClipComposer composer = this;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                composer.run();
            }
        }, "VideoClipComposer");
        worker.start();
    }

    /**
     * Private: instances come only from `compose` or `create`.
     */
    private VideoClipComposer(MediaClip clip, VideoExportConfig config, File srcFile, File dstFile,
                              FilterGroup filterGroup, int width, int height, int rotationDegree,
                              GPUImageScaleType scaleType, float red, float green, float blue, float alpha,
                              long durationMs, ClipExportListener listener,
                              ConcatVideoComposer.FormatListener formatListener) {
        super(clip, config, srcFile, dstFile, filterGroup, width, height, rotationDegree, scaleType,
                red, green, blue, alpha, listener);
        this.durationLimitMs = durationMs;
        this.formatListener = formatListener;
    }

    /**
     * Everything from setup to cleanup runs on the worker thread. Any exception, including
     * cancellation, skips the rest of the try block, leaves ok false and ends in onError.
     */
    private void run() {
        // Stays true until the finally block has released everything.
        rendering = true;
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        boolean ok = false;
        try {
            extractor.setDataSource(inputFile.getAbsolutePath());
            // Takes the first track whose MIME type starts with "video/".
            int videoTrack = findTrack(extractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("no video track in " + inputFile);
            }
            extractor.selectTrack(videoTrack);
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            sourceWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            sourceHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // 0 when the container gives no duration; an open end then stays Long.MAX_VALUE.
            long clipDurationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0L;

            // The range to export, in source time (us).
            TrimInfo trim = mediaClip != null ? mediaClip.getTrim() : null;
            // A negative trim start clamps to 0. A trim end at or before the start counts as no
            // end. Example: trim 2,000,000 to 5,000,000 µs with a 1500 ms limit gives endUs =
            // min(5,000,000, 3,500,000) = 3,500,000.
            long startUs = trim != null ? Math.max(0L, trim.getStartTime()) : 0L;
            long endUs = trim != null && trim.getEndTime() > startUs ? trim.getEndTime() : Long.MAX_VALUE;
            if (durationLimitMs > 0) {
                endUs = Math.min(endUs, startUs + durationLimitMs * 1000L);
            }
            // Only an open end takes the file duration. A capped or trimmed end is kept even if it
            // lies past the file, because the decode loop stops at the end of the data anyway.
            if (endUs == Long.MAX_VALUE && clipDurationUs > 0) {
                endUs = clipDurationUs;
            }
            // At least 1 ms, so the progress division never divides by zero. For the example
            // above: (3,500,000 - 2,000,000) / 1000 = 1500 ms.
            final long totalMs = Math.max(1L, (endUs - startUs) / 1000L);

            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(inputFile.getAbsolutePath());
            // Matches only MIME types that start with "audio/mp4a"; a source with any other audio
            // codec is exported without sound.
            audioTrack = findTrack(audioExtractor, "audio/mp4a");

            // The encoder is told whether an audio track will share the muxer.
            if (!prepareEncoder(audioTrack >= 0, 0)) {
                throw new IOException("encoder setup failed");
            }
            // The EGL context must be current before the texture, the filters and the framebuffer
            // are created, since all of them make GL calls.
            prepareEglContext();
            surfaceTextureId = createSurfaceTexture();
            frameGrabber = new FrameGrabber(surfaceTextureId);
            filterGroup.init();
            filterGroup.onOutputSizeChanged(dstWidth, dstHeight);
            prepareFramebuffer();

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // The decoder renders into the frame grabber's surface instead of returning pixel
            // buffers.
            decoder.configure(inputFormat, frameGrabber.getSurface(), null, 0);
            decoder.start();
            // Seeks to the sync frame at or before the start, because decoding must begin at a key
            // frame; frames before startUs are decoded but not drawn.
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                // Checked once per pass; the exception leads through catch and finally to onError.
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        // Input ends at the end of the data or at the first sample past endUs. End
                        // of stream is queued so the decoder still outputs the frames it holds.
                        if (size < 0 || extractor.getSampleTime() > endUs) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Output is polled on every pass, even while input is still being fed, so the
                // decoder never stalls with full output buffers.
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // Only non-empty frames inside [startUs, endUs] are rendered; pre-roll frames
                    // from the key-frame seek are released without drawing.
                    boolean draw = info.size != 0 && info.presentationTimeUs >= startUs && info.presentationTimeUs <= endUs;
                    // Releasing with render true sends the frame to the surface, and `awaitFrame`
                    // below waits for it to arrive.
                    decoder.releaseOutputBuffer(outIndex, draw);
                    if (draw && frameGrabber.awaitFrame(transform)) {
                        // Rebased to the clip start. Example: a frame at 2,040,000 µs with startUs
                        // 2,000,000 gives 40,000 µs, `renderFrame` gets 40,000,000 ns, and
                        // progress is 40 / 1500.
                        long timeUs = info.presentationTimeUs - startUs;
                        setSourceTransform(transform);
                        setPresentationTimeUs(timeUs / 1000L);
                        renderFrame(timeUs * 1000L);
                        // Drains ready output after each frame without ending the stream, so the
                        // encoder's output buffers don't fill up.
                        drainEncoder(false);
                        if (exportListener != null) {
                            exportListener.onProgress(Math.min(1f, timeUs / 1000f / totalMs), totalMs);
                        }
                    }
                    if (eos) {
                        outputDone = true;
                    }
                }
            }
            // Ends the encoder input and drains until its end-of-stream buffer. The muxer has
            // started by then, which `copyAudio` needs.
            drainEncoder(true);
            copyAudio(startUs, endUs);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // `stop` can throw IllegalStateException when the decoder is not running; it is
            // ignored so that release still happens.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException ignored) {
                }
                decoder.release();
            }
            extractor.release();
            // ok stays true only if the muxer had started and stopped without error.
            ok &= releaseResources();
            rendering = false;
        }
        // Called after every resource is released, on the worker thread.
        if (exportListener != null) {
            if (ok) {
                exportListener.onComplete(outputFile);
            } else {
                exportListener.onError();
            }
        }
    }

    /** Stops a running export; the listener then gets onError. */
    public void cancel() {
        // Takes effect at the next decode-loop check. The volatile field lets another thread call
        // this.
        cancelled = true;
    }

    @Override
    protected void renderFrame(long ns) {
        // The timestamp is set before the swap so it applies to the frame being swapped.
        textureRenderer.setPresentationTime(ns);
        textureRenderer.swapBuffers();
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, or -1; tracks without a MIME
     * type are skipped.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Writes encoded video to the muxer; the muxer starts (with the audio track) on the first format. */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            // With surface input, end of stream is signalled on the encoder itself. The loop below
            // then runs until the end-of-stream buffer comes out.
            encoder.signalEndOfInputStream();
        }
        while (true) {
            int status = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // While encoding goes on, an empty queue ends the drain. When ending, polling
                // continues until end of stream.
                if (!endOfStream) {
                    return;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives once, before any data. Every track must be added before
                // `muxer.start()`, so the audio track is added here too, with the source's format
                // as it is.
                MediaFormat format = encoder.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                if (audioTrack >= 0) {
                    muxerAudioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
                }
                muxer.start();
                muxerStarted = true;
                if (formatListener != null) {
                    formatListener.onFormatChanged(format);
                }
            } else if (status >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(status);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is already in the format given to `addTrack`, so it is not
                    // written as a sample.
                    bufferInfo.size = 0;
                }
                // Samples that arrive before the muxer has started are dropped.
                if (bufferInfo.size != 0 && muxerStarted && data != null) {
                    // Limits the buffer to the valid bytes the encoder reported.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                encoder.releaseOutputBuffer(status, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Copies the source's audio samples of [startUs, endUs] as they are, rebased to 0. */
    private void copyAudio(long startUs, long endUs) {
        // Does nothing when the source has no AAC track or the muxer never started.
        if (muxerAudioTrack < 0 || !muxerStarted) {
            return;
        }
        audioExtractor.selectTrack(audioTrack);
        // The closest sync point may lie before startUs; those samples are skipped below.
        audioExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // 256 KiB for each sample, reused on every read.
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = audioExtractor.readSampleData(buffer, 0);
            long time = audioExtractor.getSampleTime();
            // Stops at the end of the data or at the first sample past endUs, matching the video
            // range.
            if (size < 0 || time > endUs) {
                break;
            }
            if (time >= startUs) {
                // Keeps only the key-frame flag and rebases the time. Example: a sample at
                // 2,023,000 µs with startUs 2,000,000 is written at 23,000 µs.
                info.set(0, size, time - startUs, audioExtractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
                muxer.writeSampleData(muxerAudioTrack, buffer, info);
            }
            audioExtractor.advance();
        }
    }

    /** Returns false when the muxer could not be closed, i.e. the file is unusable. */
    private boolean releaseResources() {
        // Releases the encoder, the grabber, the GL objects, the audio extractor and finally the
        // muxer. Each is set to null, so a second call does nothing.
        boolean ok = true;
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException ignored) {
            }
            encoder.release();
            encoder = null;
        }
        if (frameGrabber != null) {
            frameGrabber.release();
            frameGrabber = null;
        }
        if (textureRenderer != null) {
            // The filters are destroyed before their renderer is released, and only when a
            // renderer was set up.
            filterGroup.destroy();
            textureRenderer.release();
            textureRenderer = null;
        }
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (muxer != null) {
            try {
                // `stop` throws IllegalStateException, for example when the muxer never started;
                // the file is then reported as failed.
                muxer.stop();
            } catch (IllegalStateException e) {
                ok = false;
            }
            muxer.release();
            muxer = null;
        }
        // A muxer that never started wrote no valid file, so this also returns false in that case.
        return ok && muxerStarted;
    }
}
